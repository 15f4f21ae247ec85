/*
 * Logs in as a chain of requests. The login reply stores the member fields and starts
 * GetProfileAPI with the id, email and token it returned; the profile reply stores the rest and
 * restarts Home. Each request shows the progress bar in its pre-execute callback and hides it in
 * its post-execute callback. Forget password is a single request whose server message is always
 * shown.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.connection.ForgetPasswordAPI;
import th.or.galrilix.royaljitarsa.connection.GetProfileAPI;
import th.or.galrilix.royaljitarsa.connection.LoginAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.MD5;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;
import th.or.galrilix.royaljitarsa.utils.Utils;

/**
 * Log-in with email (or phone) and password, as OTPComfirm logs in after sign-up: the member and
 * then the profile are stored, and Home starts again as the member. Also leads to sign-up
 * (VerifyUser) and asks the server to reset a forgotten password.
 */
public class Login03 extends AppCompatActivity {
    private String TAG = Login03.class.getSimpleName();

    private LoginAPI loginApi;
    private GetProfileAPI getProfileAPI;
    private ForgetPasswordAPI forgetPasswordAPI;

    private ProgressBar progressBar;
    private EditText inputEmail, inputPassword;
    private TextView btnLogin, btnRegister, btnForgetPassword;

    /**
     * Hashes the password before it is sent, so the plain text never reaches LoginAPI.
     */
    private MD5 md5;
    private AppPreference appPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login03);

        initValue();
        initUI();
        setListener();
    }

    private void initValue() {
        appPreference = new AppPreference(getApplicationContext());
        md5 = new MD5();
    }

    private void initUI() {
        progressBar = findViewById(R.id.progressBar);
        inputEmail = findViewById(R.id.inputEmail);
        inputPassword = findViewById(R.id.inputPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        btnForgetPassword = findViewById(R.id.btnForgetPassword);
    }

    private void setListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are sent as typed, even when empty; nothing is checked here, and a
                // non-200 reply is shown through its message.
                connectLoginAPI(inputEmail.getText().toString(), inputPassword.getText().toString());
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login03.this, VerifyUser.class));
            }
        });

        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectForgetPasswordAPI(inputEmail.getText().toString());
            }
        });
    }

    private void connectLoginAPI(final String username, final String password) {
        loginApi = new LoginAPI();
        loginApi.setUsername(username);
        // The password is salted with MyConfiguration.SALT before hashing, so the server must
        // compare against the same salted hash.
        loginApi.setPassword(md5.MD5(password + MyConfiguration.SALT));
        loginApi.setDeviceUDID(appPreference.getDeviceUDID());
        // The same stored notification token is sent both as the device token and as the device
        // notification value.
        loginApi.setDeviceToken(appPreference.getDeviceTokenNotification());
        loginApi.setDeviceNotification(appPreference.getDeviceTokenNotification());
        loginApi.setListener(new LoginAPI.LoginAPIListener() {
            @Override
            public void onLoginAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoginAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "result login :" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");

                    // Only status 200 stores anything; any other status shows the server's message
                    // and leaves the stored member unchanged.
                    if (status == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        String memberID = jsonData.optString("member_id");
                        String email = jsonData.optString("email");
                        String is_volunteer = jsonData.optString("is_volunteer");
                        String token_login = jsonData.optString("token_login");
                        String full_name = jsonData.optString("full_name");

                        // The member is stored before the profile is fetched; if the profile reply
                        // is not 200, these values stay and this screen remains open.
                        appPreference.setUserID(memberID);
                        appPreference.setEmail(email);
                        appPreference.setTokenLogin(token_login);
                        appPreference.setIsVolunteer(is_volunteer);
                        appPreference.setFullname(full_name);

                        // The values come straight from the login reply rather than being read
                        // back from preferences.
                        connectGetProfileAPI(memberID, email, token_login);
                    } else {
                        Utils.showAlertMessage(Login03.this, json.optString("message"), null);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only printed; the bar is already hidden, so the
                    // form can be used again.
                    e.printStackTrace();
                }
            }
        });
        loginApi.execute("");
    }

    private void connectGetProfileAPI(String memberID, String email, String tokenLogin) {
        getProfileAPI = new GetProfileAPI();
        getProfileAPI.setMemberID(memberID);
        getProfileAPI.setEmail(email);
        getProfileAPI.setTokenLogin(tokenLogin);
        getProfileAPI.setDeviceUDID(appPreference.getDeviceUDID());
        getProfileAPI.setDeviceToken(appPreference.getDeviceTokenNotification());
        getProfileAPI.setDeviceNotification(appPreference.getDeviceTokenNotification());
        getProfileAPI.setListener(new GetProfileAPI.GetProfileAPIListener() {
            @Override
            public void onGetProfileAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetProfileAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                // The listener only manages the bar; all parsing and navigation happen in
                // readUserProfile.
                readUserProfile(result);
            }
        });
        getProfileAPI.execute("");
    }

    /**
     * Stores the profile and starts Home in a new task, so the guest Home left behind closes.
     */
    private void readUserProfile(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");

            if (status == 200) {
                JSONObject data = json.optJSONObject("data");
                appPreference.setUsername(data.optString("display_name"));
                appPreference.setIdentificationCard(data.optString("identity_card"));
                appPreference.setPhone(data.optString("phone_number"));
                appPreference.setProfileImage(data.optString("profile_image"));
                appPreference.setRanking(data.optString("ranking"));
                // The profile's is_volunteer overwrites the value stored from the login reply.
                appPreference.setIsVolunteer(data.optString("is_volunteer"));
                appPreference.setQRCode(data.optString("qrcode"));
                // Read by the profile screens (EditUserData, JitarsaDataReadOnly, FragmentMeHistory);
                // the profile's amphoe is the app's district and its district the sub-district.
                appPreference.setLaserCode(data.optString("laser_code"));
                appPreference.setBirthDate(data.optString("birthday"));
                appPreference.setOrganizationID(data.optString("organization_id"));
                appPreference.setProvinceID(data.optString("province_id"));
                appPreference.setProvinceName(data.optString("province_name"));
                appPreference.setDistrictID(data.optString("amphoe_id"));
                appPreference.setSubDistrictID(data.optString("district_id"));

                // Starting an activity from the application context needs NEW_TASK; together with
                // CLEAR_TASK, the new Home becomes the only activity in the task.
                Intent intent = new Intent(getApplicationContext(), Home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Utils.showAlertMessage(Login03.this, json.optString("message"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field's text goes as email or phone; ForgetPasswordAPI turns a leading 0 into 66.
     */
    private void connectForgetPasswordAPI(String emailOrPhone) {
        forgetPasswordAPI = new ForgetPasswordAPI();
        forgetPasswordAPI.setEmail(emailOrPhone);
        forgetPasswordAPI.setListener(new ForgetPasswordAPI.ForgetPasswordAPIListener() {
            @Override
            public void onForgetPasswordAPIPreExecuteConcluded() {

            }

            @Override
            public void onForgetPasswordAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The message is shown for every status, success or not.
                    Utils.showAlertMessage(Login03.this, json.optString("message"), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        forgetPasswordAPI.execute("");
    }
}
