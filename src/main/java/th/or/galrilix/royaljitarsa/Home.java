/*
 * Builds the menu, wires one shared click listener to every button and swaps screens through
 * displayRootFragment, which always clears the back stack first. Member state lives in
 * AppPreference. isGuest reads it on each click, onResume reads it to fetch the unread count, and
 * logout empties it through clearMember before setUI redraws the labels. Login03 restarts Home in
 * a new task after a log-in, so a fresh Home reads the new member when it is created.
 */
package th.or.galrilix.royaljitarsa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.connection.LogoutAPI;
import th.or.galrilix.royaljitarsa.connection.NotificationCountAPI;
import th.or.galrilix.royaljitarsa.fragment.FragmentCardView;
import th.or.galrilix.royaljitarsa.fragment.FragmentHowToPlay;
import th.or.galrilix.royaljitarsa.fragment.FragmentImageImpression;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeHistory;
import th.or.galrilix.royaljitarsa.fragment.FragmentNews;
import th.or.galrilix.royaljitarsa.fragment.FragmentNotification;
import th.or.galrilix.royaljitarsa.fragment.FragmentPost;
import th.or.galrilix.royaljitarsa.fragment.FragmentSave;
import th.or.galrilix.royaljitarsa.fragment.FragmentSearch;
import th.or.galrilix.royaljitarsa.fragment.FragmentSettingSeePost;
import th.or.galrilix.royaljitarsa.fragment.FragmentSettingShare;
import th.or.galrilix.royaljitarsa.fragment.FragmentUnderConstruction;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * The launcher and the host of every fragment screen (R.id.frame_layout). A row of menu buttons
 * opens the top-level screens; the feed is the first one. Screens that need a member send a guest
 * (isVolunteer "0") to Login03 instead.
 */
public class Home extends AppCompatActivity {
    private String TAG = Home.class.getSimpleName();

    /**
     * The running Home, for fragments that need the host without a reference to it.
     */
    public static Home instance;

    /**
     * Built in initValue from the application context; every guest check and request reads the
     * member from it, so initValue must run before setUI and setListener.
     */
    private AppPreference appPreference;
    private NotificationCountAPI notificationCountAPI;
    private LogoutAPI logoutAPI;

    private TextView btnFeed, btnNews, btnSearch, btnSave, btnNotification, btnMe, btnImage,
            btnSettingSeePost, btnSettingShare, btnHowToPlay, btnPost, btnUnderConstruction, btnLogin;
    private EditText inputSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of the app reads FacebookSdk.getApplicationContext(), so this runs first.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.home);
        // Set before the first fragment is shown, so a fragment created during this onCreate
        // already finds the host through it.
        instance = this;

        initValue();
        initUI();
        setUI();
        setListener();

        // After a rotation the fragment manager restores the current screen, so the feed is placed
        // only on a first start.
        if (savedInstanceState == null) {
            displayRootFragment(FragmentCardView.newInstance());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A guest has no member id or token to send, so only members ask for the count; it is
        // fetched again on every resume of Home.
        if (!isGuest()) {
            connectNotificationCountAPI();
        }
    }

    private void initValue() {
        appPreference = new AppPreference(getApplicationContext());
    }

    private void initUI() {
        btnFeed = (TextView) findViewById(R.id.btnFeed);
        btnNews = (TextView) findViewById(R.id.btnNews);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        btnSearch = (TextView) findViewById(R.id.btnSearch);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnNotification = (TextView) findViewById(R.id.btnNotification);
        btnMe = (TextView) findViewById(R.id.btnMe);
        btnImage = (TextView) findViewById(R.id.btnImage);
        btnSettingSeePost = (TextView) findViewById(R.id.btnSettingSeePost);
        btnSettingShare = (TextView) findViewById(R.id.btnSettingShare);
        btnHowToPlay = (TextView) findViewById(R.id.btnHowToPlay);
        btnPost = (TextView) findViewById(R.id.btnPost);
        btnUnderConstruction = (TextView) findViewById(R.id.btnUnderConstruction);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
    }

    private void setUI() {
        // Chosen again by setUI after logout, so the same button serves as both log in and log
        // out.
        btnLogin.setText(isGuest() ? R.string.home_menu_login : R.string.home_menu_logout);
        // Resetting to the bare label also drops any " (n)" count added by an earlier notification
        // reply.
        btnNotification.setText(R.string.home_menu_notification);
    }

    private void setListener() {
        View.OnClickListener menuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The first nine ids open screens for everyone. Any other id reaches the guest
                // check, so a guest tapping Saved, Notifications, Me or Log in goes to Login03,
                // while a member gets that screen or the logout dialog.
                if (id == R.id.btnFeed) {
                    displayRootFragment(FragmentCardView.newInstance());
                } else if (id == R.id.btnNews) {
                    displayRootFragment(FragmentNews.newInstance());
                } else if (id == R.id.btnSearch) {
                    Bundle bundle = new Bundle();
                    // The keyword is read at tap time and may be empty; it is passed on unchanged.
                    bundle.putString("keyword", inputSearch.getText().toString());
                    displayRootFragment(FragmentSearch.newInstance(bundle));
                } else if (id == R.id.btnImage) {
                    displayRootFragment(FragmentImageImpression.newInstance());
                } else if (id == R.id.btnSettingSeePost) {
                    displayRootFragment(FragmentSettingSeePost.newInstance());
                } else if (id == R.id.btnSettingShare) {
                    displayRootFragment(FragmentSettingShare.newInstance());
                } else if (id == R.id.btnHowToPlay) {
                    displayRootFragment(FragmentHowToPlay.newInstance());
                } else if (id == R.id.btnPost) {
                    displayRootFragment(FragmentPost.newInstance());
                } else if (id == R.id.btnUnderConstruction) {
                    displayRootFragment(FragmentUnderConstruction.newInstance());
                } else if (isGuest()) {
                    // Saved items, notifications, the profile and log out need a member.
                    startActivity(new Intent(Home.this, Login03.class));
                } else if (id == R.id.btnSave) {
                    displayRootFragment(FragmentSave.newInstance());
                } else if (id == R.id.btnNotification) {
                    displayRootFragment(FragmentNotification.newInstance());
                } else if (id == R.id.btnMe) {
                    displayRootFragment(FragmentMeHistory.newInstance());
                } else if (id == R.id.btnLogin) {
                    goToLogoutDialog();
                }
            }
        };
        // A button not registered here does nothing when tapped.
        btnFeed.setOnClickListener(menuListener);
        btnNews.setOnClickListener(menuListener);
        btnSearch.setOnClickListener(menuListener);
        btnSave.setOnClickListener(menuListener);
        btnNotification.setOnClickListener(menuListener);
        btnMe.setOnClickListener(menuListener);
        btnImage.setOnClickListener(menuListener);
        btnSettingSeePost.setOnClickListener(menuListener);
        btnSettingShare.setOnClickListener(menuListener);
        btnHowToPlay.setOnClickListener(menuListener);
        btnPost.setOnClickListener(menuListener);
        btnUnderConstruction.setOnClickListener(menuListener);
        btnLogin.setOnClickListener(menuListener);
    }

    private boolean isGuest() {
        // Only the exact value "0" counts as a guest; every other stored value is treated as a
        // member.
        return appPreference.getIsVolunteer().equals("0");
    }

    /**
     * Shows a top-level screen. The back stack of the screen before is dropped, so Back from a
     * top-level screen leaves the app.
     */
    private void displayRootFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, not only the top one.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The replace is not added to the back stack, so after it there is nothing left to pop.
        fragmentManager.beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }

    private void connectNotificationCountAPI() {
        // A new request object on each call; the member id, email and token all come from the
        // stored member.
        notificationCountAPI = new NotificationCountAPI();
        notificationCountAPI.setMemberID(appPreference.getUserID());
        notificationCountAPI.setEmail(appPreference.getEmail());
        notificationCountAPI.setToken(appPreference.getTokenLogin());
        notificationCountAPI.setListener(new NotificationCountAPI.NotificationCountAPIListener() {
            @Override
            public void onNotificationCountAPIPreExecuteConcluded() {

            }

            @Override
            public void onNotificationCountAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // For status 200 a data.count of 3 shows the label followed by " (3)"; any
                    // other status leaves the label as it is.
                    if (json.optInt("status") == 200) {
                        int count = json.optJSONObject("data").optInt("count");
                        btnNotification.setText(getText(R.string.home_menu_notification) + " (" + count + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        notificationCountAPI.execute("");
    }

    /**
     * Forgets the logged-in member, so the app is a guest again (isVolunteer "0").
     */
    private void clearMember() {
        // Setting isVolunteer to "0" is what isGuest checks, so after this call every member-only
        // button leads to Login03.
        appPreference.setUserID("");
        appPreference.setEmail("");
        appPreference.setTokenLogin("");
        appPreference.setIsVolunteer("0");
        appPreference.setFullname("");
        appPreference.setUsername("");
        appPreference.setProfileImage("");
        appPreference.setPhone("");
        appPreference.setIdentificationCard("");
    }

    /**
     * Asks before logging out; only the confirm button sends the logout.
     */
    private void goToLogoutDialog() {
        final Dialog dialog = new Dialog(Home.this);
        dialog.setContentView(R.layout.dialog_login);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtBtnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView txtBtnOK = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.home_dialog_logout_txt_title));
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtBtnOK.setText(getText(R.string.dialog_logout_btn_confirm));
        txtBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes; its reply arrives later on the
                // listener, after the dialog is gone.
                connectLogoutAPI();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The stored member is cleared whatever the server answers, so a token the server no longer
     * knows cannot keep the app logged in; a refusal is still shown.
     */
    private void connectLogoutAPI() {
        logoutAPI = new LogoutAPI();
        logoutAPI.setMemberID(appPreference.getUserID());
        logoutAPI.setEmail(appPreference.getEmail());
        logoutAPI.setTokenLogin(appPreference.getTokenLogin());
        logoutAPI.setListener(new LogoutAPI.LogoutAPIListener() {
            @Override
            public void onLogoutAPIPreExecuteConcluded() {

            }

            @Override
            public void onLogoutAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A non-200 answer only shows the server's message, and a reply that is not
                    // JSON is printed; both still fall through to the clearing below.
                    if (json.optInt("status") != 200) {
                        Toast.makeText(Home.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "logout: " + result);
                // clearMember runs before setUI so the button text is picked from the guest state;
                // the feed is then shown as the new root.
                clearMember();
                setUI();
                displayRootFragment(FragmentCardView.newInstance());
            }
        });
        logoutAPI.execute("");
    }
}
