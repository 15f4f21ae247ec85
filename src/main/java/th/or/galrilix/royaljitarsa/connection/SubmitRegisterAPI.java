/*
 * Sends the registration form as one multipart POST on a background thread. The caller sets the
 * listener and the eleven fields, then calls execute(). onPreExecute builds the client and
 * notifies the listener, doInBackground maps each field to its form name and returns the reply
 * text, and onPostExecute hands that text to the listener on the UI thread. No field is checked
 * here: empty or malformed values all go to the server as given.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Creates the member once the OTP is verified. Both passwords are already MD5(password + SALT).
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class SubmitRegisterAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_REGISTER;
    private String identityCard = "";
    private String laserCode = "";
    private String firstname = "";
    private String lastname = "";
    private String birthdate = "";
    private String email = "";
    private String phone = "";
    /**
     * Sent as given under password; this class does no hashing of its own, so whatever the caller
     * passes is what the server gets.
     */
    private String password = "";
    /**
     * Sent beside password without any comparison, so a mismatch is not caught in this class.
     */
    private String confirmPassword = "";
    private String departmentID = "";
    private String organizationID = "";
    private OkHttpClient okHttpClient;
    private SubmitRegisterAPIListener mListener;

    public final void setListener(SubmitRegisterAPIListener listener) {
        this.mListener = listener;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setLaserCode(String laserCode) {
        this.laserCode = laserCode;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public void setOrganizationID(String organizationID) {
        this.organizationID = organizationID;
    }

    @Override
    protected void onPreExecute() {
        // Made here on the UI thread, before doInBackground uses it; every field must already be
        // set by this point.
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onSubmitRegisterAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // Some field names differ from their form names: birthdate goes out as birthday, phone as
        // phone_number, and firstname and lastname as first_name and last_name. Changing a form
        // name here changes what the server receives.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("identity_card", identityCard)
                .addFormDataPart("laser_code", laserCode)
                .addFormDataPart("first_name", firstname)
                .addFormDataPart("last_name", lastname)
                .addFormDataPart("birthday", birthdate)
                .addFormDataPart("email", email)
                .addFormDataPart("phone_number", phone)
                .addFormDataPart("password", password)
                .addFormDataPart("confirm_password", confirmPassword)
                .addFormDataPart("department_id", departmentID)
                .addFormDataPart("organization_id", organizationID)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // After an IOException or a non-2xx status, result stays "", which is all the listener
            // learns of the failure.
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException e) {
        }
        // Raw response text on a 2xx reply, otherwise "".
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onSubmitRegisterAPIPostExecuteConcluded(result);
        }
    }

    public interface SubmitRegisterAPIListener {
        void onSubmitRegisterAPIPreExecuteConcluded();
        void onSubmitRegisterAPIPostExecuteConcluded(String result);
    }
}
