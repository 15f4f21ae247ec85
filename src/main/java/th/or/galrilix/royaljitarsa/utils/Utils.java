package th.or.galrilix.royaljitarsa.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Small helpers of the screens: dp to pixels, "time ago" texts, the alert dialog and the rules for
 * an email and a phone number typed by the user, and the province name of a feed item.
 */
public class Utils {

    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public int convertDpToPx(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The coarsest whole unit since past: "1 day ago", "3 days ago", "2 hours ago", "1 minute ago".
     * Less than a minute, or a time to come, is "just now".
     */
    public String calculateDateTimeAgo(Calendar past) {
        long diff = Calendar.getInstance().getTimeInMillis() - past.getTimeInMillis();
        long minutes = diff / (60 * 1000);
        long hours = diff / (60 * 60 * 1000);
        long days = diff / (24 * 60 * 60 * 1000);

        if (days > 0) {
            return days + (days == 1 ? " day ago" : " days ago");
        } else if (hours > 0) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        } else if (minutes > 0) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        return "just now";
    }

    /** The name of a feed item's first province, or "" when its "province" array is missing or empty. */
    public static String provinceName(JSONObject item) {
        JSONArray province = item.optJSONArray("province");
        return province != null && province.length() > 0 ? province.optJSONObject(0).optString("province_name") : "";
    }

    /**
     * Shows message with an OK button; listener (may be null) runs on OK.
     */
    public static void showAlertMessage(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /** "xxx@xxx.xxx" */
    public static boolean validateEmail(String email) {
        return Validation.isEmailValid(email);
    }

    /** "0xxxxxxxxx": a 0 and nine more digits. */
    public static boolean validPhone(String phone) {
        return phone.matches("0[0-9]{9}");
    }
}
