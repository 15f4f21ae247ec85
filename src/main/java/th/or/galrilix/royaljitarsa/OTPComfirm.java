/*
 * Runs the last step of sign-up. It takes the registration details handed over by the previous
 * screen and requests a one-time code for the user's email and phone as soon as it opens. When the
 * user submits the code, four server calls run in a fixed order: verify the code, submit the
 * registration, log in, then fetch the profile. Each call is started from the previous call's
 * result callback, and only when that result carries status 200. Any other status stops the chain
 * and shows the server's message. The profile data is written to AppPreference before Home opens
 * and this screen closes.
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

import th.or.galrilix.royaljitarsa.connection.GetProfileAPI;
import th.or.galrilix.royaljitarsa.connection.LoginAPI;
import th.or.galrilix.royaljitarsa.connection.OTPRegisterAPI;
import th.or.galrilix.royaljitarsa.connection.SubmitRegisterAPI;
import th.or.galrilix.royaljitarsa.connection.VerifyOTPAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.MD5;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class OTPComfirm extends AppCompatActivity {

    private String TAG = OTPComfirm.class.getSimpleName();
    /**
     * Holds the code as typed when save is tapped; otpRef is filled only by a successful code
     * request, and verification sends both together.
     */
    private String otp = "";
    private String otpRef = "";

    private OTPRegisterAPI otpRegisterAPI;
    private VerifyOTPAPI verifyOTPAPI;
    private SubmitRegisterAPI submitRegisterAPI;
    private LoginAPI loginApi;
    private GetProfileAPI getProfileAPI;

    private EditText inputOTP;
    private TextView btnSave;
    private TextView btnResendOTP;

    private ProgressBar progressBar;
    private MD5 md5;
    /**
     * Once set by a resend tap it is never reset, so every later code-request result also shows
     * the server message.
     */
    private boolean isResendOTP = false;
    private AppPreference appPreference;

    /**
     * Filled from the launching intent's extras in initValue; password stays as typed here and is
     * only hashed with the salt when sent.
     */
    private String identificationID = "";
    private String laserCode = "";
    private String firstname = "";
    private String lastname = "";
    private String organizationID = "";
    private String organizationName = "";
    private String email = "";
    private String phone = "";
    private String password = "";
    private String birthdate = "";

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otp_confirm);

        // The order matters: views must exist before setListener attaches to them, and email and
        // phone must be read before connectOTPRegister uses them.
        initUI();
        initValue();
        setListener();

        // Runs on every creation of the screen, so a new code is requested each time it is built.
        connectOTPRegister();
    }

    private void initValue() {
        appPreference = new AppPreference(getApplicationContext());
        md5 = new MD5();

        // The launching screen must supply these keys; phone in particular must be present,
        // because convertPhone calls startsWith on it.
        extras = getIntent().getExtras();
        identificationID = extras.getString("identificationID");
        laserCode = extras.getString("laserCode");
        firstname = extras.getString("firstname");
        lastname = extras.getString("lastname");
        organizationID = extras.getString("organizationID");
        organizationName = extras.getString("organizationName");
        email = extras.getString("email");
        phone = extras.getString("phone");
        password = extras.getString("password");
        birthdate = extras.getString("birthdate");

        Log.d(TAG, "phone: " + phone);

    }

    private void initUI() {
        progressBar = findViewById(R.id.progressBar);
        inputOTP = findViewById(R.id.inputOTP);
        btnSave = findViewById(R.id.btnSave);
        btnResendOTP = findViewById(R.id.btnResendOTP);
    }

    private void setListener() {
        btnResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes callbackOTPRegister show the server message even on success, so the user
                // sees the resend was handled.
                isResendOTP = true;

                // Stays disabled until callbackOTPRegister re-enables it, so only one code request
                // is in flight from this button.
                btnResendOTP.setEnabled(false);
                btnResendOTP.setClickable(false);

                connectOTPRegister();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnSave");

                // Taken at tap time with no check, so an empty field is still sent and left to the
                // server to reject.
                otp = inputOTP.getText().toString();

                connectVerifyOTP();
            }
        });
    }

    /**
     * Builds a fresh request object per call; its result reaches callbackOTPRegister through the
     * listener, and the pre-execute hook does nothing.
     */
    private void connectOTPRegister() {
        otpRegisterAPI = new OTPRegisterAPI();
        otpRegisterAPI.setEmail(email);
        otpRegisterAPI.setPhoneNumber(convertPhone(phone));
        otpRegisterAPI.setListener(new OTPRegisterAPI.OTPRegisterAPIListener() {
            @Override
            public void onOTPRegisterAPIPreExecuteConcluded() {

            }

            @Override
            public void onOTPRegisterAPIPostExecuteConcluded(String result) {
                callbackOTPRegister(result);
            }
        });
        otpRegisterAPI.execute("");
    }

    /**
     * On status 200 stores otp_ref from data, replacing any earlier reference, so only the most
     * recently requested code can be verified.
     */
    private void callbackOTPRegister(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            String message = json.optString("message");

            if (status == 200) {
                JSONObject jsonData = json.optJSONObject("data");
                otpRef = jsonData.optString("otp_ref");
            } else {
                Utils.showAlertMessage(OTPComfirm.this, json.optString("message"), null);
            }

            // After a resend this shows the message whatever the status was.
            if (isResendOTP) {
                Utils.showAlertMessage(OTPComfirm.this, json.optString("message"), null);
            }

        } catch (JSONException e) {
            e.printStackTrace();


        } finally {
            // Also after a failed request, so the OTP can be asked for again.
            btnResendOTP.setEnabled(true);
            btnResendOTP.setClickable(true);
        }
    }

    /**
     * Sends the typed code with the current otpRef; if the code request has not returned yet,
     * otpRef is still the empty string it started as.
     */
    private void connectVerifyOTP() {
        verifyOTPAPI = new VerifyOTPAPI();
        verifyOTPAPI.setOtp(otp);
        verifyOTPAPI.setOtpRef(otpRef);
        verifyOTPAPI.setListener(new VerifyOTPAPI.VerifyOTPAPIListener() {
            @Override
            public void onVerifyOTPAPIPreExecuteConcluded() {

            }

            @Override
            public void onVerifyOTPAPIPostExecuteConcluded(String result) {
                callbackVerifyOTPAPI(result);
            }
        });
        verifyOTPAPI.execute("");
    }

    private void callbackVerifyOTPAPI(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            String message = json.optString("message");

            // Registration is only submitted once the server accepts the code; on any other status
            // the user stays here and can type the code again or resend.
            if (status == 200) {
                connectSubmitRegisterAPI();

            } else {
                Utils.showAlertMessage(OTPComfirm.this, json.optString("message"), null);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void connectSubmitRegisterAPI() {
        Log.d(TAG, "connectSubmitRegisterAPI phone: " + phone);
        Log.d(TAG, "connectSubmitRegisterAPI convertPhone(phone): " + convertPhone(phone));

        submitRegisterAPI = new SubmitRegisterAPI();
        submitRegisterAPI.setBirthdate(birthdate);
        // The same salted MD5 hash of the typed password is sent as both password and
        // confirmation, and connectLoginAPI hashes it the same way, so the stored and login
        // credentials match.
        submitRegisterAPI.setConfirmPassword(md5.MD5(password + MyConfiguration.SALT));
        // organizationID is sent both as the department and as the organization.
        submitRegisterAPI.setDepartmentID(organizationID);
        submitRegisterAPI.setEmail(email);
        submitRegisterAPI.setFirstname(firstname);
        submitRegisterAPI.setIdentityCard(identificationID);
        submitRegisterAPI.setLaserCode(laserCode);
        submitRegisterAPI.setLastname(lastname);
        // Sent in the same converted form as the code request, so both calls use the same number.
        submitRegisterAPI.setPhone(convertPhone(phone));
        submitRegisterAPI.setOrganizationID(organizationID);

        submitRegisterAPI.setPassword(md5.MD5(password + MyConfiguration.SALT));


        submitRegisterAPI.setListener(new SubmitRegisterAPI.SubmitRegisterAPIListener() {
            @Override
            public void onSubmitRegisterAPIPreExecuteConcluded() {

            }

            @Override
            public void onSubmitRegisterAPIPostExecuteConcluded(String result) {
                callbackSubmitRegisterAPI(result);
            }
        });
        submitRegisterAPI.execute("");
    }

    private void callbackSubmitRegisterAPI(String result) {
        try {
            Log.w("Resault :", result);

            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");
            String message = json.optString("message");

            if (status == 200) {
                // Logs in with the email as username and the unhashed field password;
                // connectLoginAPI applies the hash itself.
                connectLoginAPI(email, password);

            } else {
                Utils.showAlertMessage(OTPComfirm.this, json.optString("message"), null);

            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Last link of the chain, called with the profile response. On status 200 it copies the
     * profile fields into AppPreference, overwriting the is_volunteer value saved at login. Absent
     * keys are stored as empty strings, since optString returns "" for them.
     */
    private void readUserProfile(String result) {
        try {


            JSONObject json = new JSONObject(result);
            int status = json.optInt("status");



            if (status == 200) {

                JSONObject data = json.optJSONObject("data");
                String display_name = data.optString("display_name");
                String identity_card = data.optString("identity_card");
                String phone_number = data.optString("phone_number");
                String profile_image = data.optString("profile_image");
                String ranking = data.optString("ranking");
                String is_volunteer = data.optString("is_volunteer");
                String qrcode = data.optString("qrcode");

                Log.d(TAG, "is_volunteer 2:" + is_volunteer);

                appPreference.setUsername(display_name);
                appPreference.setIdentificationCard(identity_card);
                appPreference.setPhone(phone_number);
                appPreference.setProfileImage(profile_image);
                appPreference.setRanking(ranking);
                appPreference.setIsVolunteer(is_volunteer);
                appPreference.setQRCode(qrcode);
                // Read by the profile screens, as Login03 stores them.
                appPreference.setLaserCode(data.optString("laser_code"));
                appPreference.setBirthDate(data.optString("birthday"));
                appPreference.setOrganizationID(data.optString("organization_id"));
                appPreference.setProvinceID(data.optString("province_id"));
                appPreference.setProvinceName(data.optString("province_name"));
                appPreference.setDistrictID(data.optString("amphoe_id"));
                appPreference.setSubDistrictID(data.optString("district_id"));


                // finish() removes this screen, so going back from Home does not return to code
                // entry.
                Intent intent = new Intent(getApplicationContext(), Home.class);
                startActivity(intent);
                finish();
            } else {
                Utils.showAlertMessage(OTPComfirm.this, json.optString("message"), null);
                Log.w("Error :", json.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The password parameter hides the field of the same name; it is hashed here with the salt.
     * The stored notification token is sent both as device token and as device notification.
     */
    private void connectLoginAPI(final String username, final String password) {
        loginApi = new LoginAPI();
        loginApi.setUsername(username);
        loginApi.setPassword(md5.MD5(password + MyConfiguration.SALT));
        loginApi.setDeviceUDID(appPreference.getDeviceUDID());
        loginApi.setDeviceToken(appPreference.getDeviceTokenNotification());
        loginApi.setDeviceNotification(appPreference.getDeviceTokenNotification());
        loginApi.setListener(new LoginAPI.LoginAPIListener() {
            @Override
            public void onLoginAPIPreExecuteConcluded() {
                // The progress bar is only shown for login and the profile fetch, not for the code
                // request, verification or registration.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoginAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "result auto login :" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");

                    if (status == 200) {
                        JSONObject jsonData = json.optJSONObject("data");
                        String memberID = jsonData.optString("member_id");
                        String email = jsonData.optString("email");
                        String is_volunteer = jsonData.optString("is_volunteer");
                        String token_login = jsonData.optString("token_login");
                        String full_name = jsonData.optString("full_name");

                        Log.d(TAG, "is_volunteer 1: " + is_volunteer);

                        // Saved before the profile request, which is sent with the same member id,
                        // email and login token.
                        appPreference.setUserID(memberID);
                        appPreference.setEmail(email);
                        appPreference.setTokenLogin(token_login);
                        appPreference.setIsVolunteer(is_volunteer);
                        appPreference.setFullname(full_name);

                        getProfileAPI = new GetProfileAPI();
                        getProfileAPI.setMemberID(memberID);
                        getProfileAPI.setEmail(email);
                        getProfileAPI.setTokenLogin(token_login);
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

                                readUserProfile(result);


                            }
                        });
                        getProfileAPI.execute("");
                    } else {
                        Utils.showAlertMessage(OTPComfirm.this, json.optString("message"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        loginApi.execute("");
    }

    // Replaces a leading "0" with the country code "66".
    private String convertPhone(String phone) {
        // Example: "0123456789" becomes "66" + "123456789" = "66123456789". A number already
        // starting with "66", or an empty string, is returned unchanged.
        if (phone.startsWith("0")) {
            phone = "66" + phone.substring(1, phone.length());
        }
        return phone;
    }
}
