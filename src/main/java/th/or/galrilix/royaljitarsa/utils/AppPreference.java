/*
 * Wraps one private SharedPreferences file in typed getters and setters, one key per value, each
 * returning a default when the key was never written. Every write goes through set, which uses
 * apply(): the next get sees the value at once while the disk write finishes in the background.
 * The instance keeps the application context rather than the caller's, so the static instance
 * never holds on to an activity. getScreenWidth is the one value read from the context's resources
 * instead of the file.
 */
package th.or.galrilix.royaljitarsa.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The member's stored session and profile and the app's settings, kept in SharedPreferences.
 * Nothing stored means a guest: getIsVolunteer() reads "0" and the ids and token read "".
 * Use either new AppPreference(context) or the shared AppPreference.getInstance(context); both read
 * and write the same file.
 */
public class AppPreference {

    /**
     * Renaming the file leaves stored data under the old name, and every value would then read its
     * default.
     */
    private static final String PREF_NAME = "royaljitarsa_preference";

    /**
     * Set only by getInstance; the constructor never touches it.
     */
    private static AppPreference instance;

    /** The comment arguments the home feed last opened. */
    public static Bundle commentBundle;

    private Context context;
    private SharedPreferences preferences;

    public AppPreference(Context context) {
        // getInstance compares against this same application context to decide whether to reuse
        // the instance.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context; a new application (a new test) gets a new instance.
     */
    public static synchronized AppPreference getInstance(Context context) {
        // The comparison is by reference. Any context of the same app reuses the instance, and a
        // different application context builds a new one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreference(context);
        }
        return instance;
    }

    private String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    private void set(String key, String value) {
        // apply() writes asynchronously and reports no failure.
        preferences.edit().putString(key, value).apply();
    }

    private boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    private void set(String key, boolean value) {
        // A key must keep one type. Reading a boolean key that was once written as a string throws
        // ClassCastException.
        preferences.edit().putBoolean(key, value).apply();
    }

    // Login (LoginAPI)

    public String getUserID() { return get("member_id", ""); }
    /**
     * Stored under "member_id". FragmentMeImage and FragmentMeMyStorage send this as the asking
     * member's id.
     */
    public void setUserID(String value) { set("member_id", value); }

    public String getEmail() { return get("email", ""); }
    public void setEmail(String value) { set("email", value); }

    public String getTokenLogin() { return get("token_login", ""); }
    /**
     * Sent as the token of the member calls. It reads "" when nothing has been stored.
     */
    public void setTokenLogin(String value) { set("token_login", value); }

    /** "0" a guest (not logged in), "1" a member, "2" a verified volunteer. */
    public String getIsVolunteer() { return get("is_volunteer", "0"); }
    /**
     * Stored and returned as a string, so compare it with "1" or "2" using equals, not as a
     * number.
     */
    public void setIsVolunteer(String value) { set("is_volunteer", value); }

    /** "first last" */
    public String getFullname() { return get("full_name", ""); }
    public void setFullname(String value) { set("full_name", value); }

    // Profile (GetProfileAPI)

    /** The display name. */
    public String getUsername() { return get("display_name", ""); }
    public void setUsername(String value) { set("display_name", value); }

    /** A URL, or a picked file's path until its upload answers. */
    public String getProfileImage() { return get("profile_image", ""); }
    public void setProfileImage(String value) { set("profile_image", value); }

    /** "0" to "3". */
    public String getRanking() { return get("ranking", "0"); }
    public void setRanking(String value) { set("ranking", value); }

    /** Nothing stores an age: the server sends none. */
    public String getAge() { return get("age", ""); }

    /** In the 66 form, e.g. "66812345678". */
    public String getPhone() { return get("phone_number", ""); }
    public void setPhone(String value) { set("phone_number", value); }

    public String getIdentificationCard() { return get("identity_card", ""); }
    public void setIdentificationCard(String value) { set("identity_card", value); }

    public String getLaserCode() { return get("laser_code", ""); }
    public void setLaserCode(String value) { set("laser_code", value); }

    /** "yyyy-MM-dd" */
    public String getBirthDate() { return get("birthday", ""); }
    public void setBirthDate(String value) { set("birthday", value); }

    public void setQRCode(String value) { set("qrcode", value); }

    public String getOrganizationID() { return get("organization_id", ""); }
    public void setOrganizationID(String value) { set("organization_id", value); }

    public String getProvinceID() { return get("province_id", ""); }
    public void setProvinceID(String value) { set("province_id", value); }

    /** The amphoe. */
    public String getDistrictID() { return get("district_id", ""); }
    public void setDistrictID(String value) { set("district_id", value); }

    /** The tambon. */
    public String getSubDistrictID() { return get("sub_district_id", ""); }
    public void setSubDistrictID(String value) { set("sub_district_id", value); }

    public String getProvinceName() { return get("province_name", ""); }
    public void setProvinceName(String value) { set("province_name", value); }

    // Device

    public String getDeviceUDID() { return get("device_udid", ""); }

    /**
     * No setter for this key exists in this class, so it reads "" unless other code writes the
     * same key into this file.
     */
    public String getDeviceTokenNotification() { return get("device_token_notification", ""); }

    /** The screen's width in pixels. */
    public int getScreenWidth() {
        // Read live from the resources and never stored, so it follows rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // Screens' flags and settings

    /** A permission just set on one post, for the next view of it; "" none. */
    public String getTempSeePostByIDPermisson() { return get("temp_see_post_permission", ""); }
    public void setTempSeePostByIDPermisson(String value) { set("temp_see_post_permission", value); }

    public boolean getIsOpenGallery() { return get("is_open_gallery", false); }
    public void setIsOpenGallery(boolean value) { set("is_open_gallery", value); }

    public void setSkipHowToPlay(boolean value) { set("skip_how_to_play", value); }

    public boolean getSettingSeePostFriend() { return get("setting_see_post_friend", false); }
    /**
     * Both post visibility settings default to off until the member turns them on.
     */
    public void setSettingSeePostFriend(boolean value) { set("setting_see_post_friend", value); }

    public boolean getSettingSeePostAll() { return get("setting_see_post_all", false); }
    public void setSettingSeePostAll(boolean value) { set("setting_see_post_all", value); }

    /** Shows the share button; on until the member turns it off. */
    public boolean getSettingShareFacebook() { return get("setting_share_facebook", true); }
    public void setSettingShareFacebook(boolean value) { set("setting_share_facebook", value); }

    public boolean getSettingShareTwitter() { return get("setting_share_twitter", true); }
    /**
     * Defaults to true like the share setting above.
     */
    public void setSettingShareTwitter(boolean value) { set("setting_share_twitter", value); }
}
