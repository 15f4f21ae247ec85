/*
 * Starts a password reset by posting a form to the member-write service. The value given to
 * setEmail may be an email address or a local phone number. Before sending, convertPhone rewrites
 * a local number into its 66-prefixed form, and that converted value fills every field of the
 * form. As in the other request tasks, onPreExecute prepares the client, doInBackground does the
 * blocking call, and onPostExecute gives the response text, or "", to the listener.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;
import th.or.galrilix.royaljitarsa.utils.Validation;

public class ForgetPasswordAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Joined from the configured domain, member-write service, version and forget-password path.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_FORGET_PASSWORD;
    private String email = "";
    private String phoneNumber = "";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private ForgetPasswordAPIListener mListener;

    public final void setListener(ForgetPasswordAPIListener listener) {
        this.mListener = listener;
    }

    /**
     * Must not be null, because convertPhone calls startsWith on it. The default "" passes through
     * unchanged.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onForgetPasswordAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "email: " + convertPhone(email));
        Log.d(TAG, "phone_number: " + convertPhone(email));
        // Each of the three parts (email, phone_number, mobile_phone) holds convertPhone(email).
        // An email address is sent as it is, and a local number is sent in its 66 form.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", convertPhone(email))
                .addFormDataPart("phone_number", convertPhone(email))
                .addFormDataPart("mobile_phone", convertPhone(email))
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // A 2xx status returns the body. A non-2xx status or an IOException returns "".
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onForgetPasswordAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("email", email);
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }

    // A local phone number (leading 0, not an e-mail) is turned into the 66 country-code form
    private String convertPhone(String phone) {
        // Both checks must pass: the value starts with "0" and Validation.isEmailValid rejects it.
        // Then the leading 0 is replaced by 66, so "0812345678" becomes "66812345678". An empty
        // string does not start with "0" and is returned unchanged.
        if(phone.startsWith("0")&&! Validation.isEmailValid(phone)){
            phone = "66" + phone.substring(1, phone.length());
        }
        return phone;
    }

    public interface ForgetPasswordAPIListener {
        void onForgetPasswordAPIPreExecuteConcluded();
        void onForgetPasswordAPIPostExecuteConcluded(String result);
    }
}
