/*
 * Sends an email and phone number to the OTP registration endpoint as a multipart form POST, and
 * passes the raw reply to a listener. The caller sets both fields and the listener, then calls
 * execute(). onPreExecute creates the client and fires the start callback on the UI thread.
 * doInBackground makes the blocking request off the main thread, and onPostExecute returns the
 * body to the listener, which receives "" when the status is not 2xx or the call throws
 * IOException.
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

public class OTPRegisterAPI extends AsyncTask<String, Void, String>{

    private String TAG = this.getClass().getSimpleName();
    /**
     * Joined at construction from DOMAIN, MEMBER_READ, VERSION and URL_OTP_REGISTER.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_OTP_REGISTER;
    private OkHttpClient okHttpClient;
    private OTPRegisterAPIListener mListener;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both fields default to "", so an unset value is still posted as an empty part.
     */
    private String email = "";
    private String phoneNumber = "";

    public interface OTPRegisterAPIListener {
        void onOTPRegisterAPIPreExecuteConcluded();
        void onOTPRegisterAPIPostExecuteConcluded(String result);
    }

    /**
     * Set before execute(). A null listener means both callbacks are skipped.
     */
    public final void setListener(OTPRegisterAPIListener listener) {
        mListener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected void onPreExecute() {
        // doInBackground relies on this client, and AsyncTask runs this method first.
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null) {
            mListener.onOTPRegisterAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Left empty unless the status is 2xx, so every failure reaches the listener as "".
        String result = "";

        // phone_number is added before email, and both are always present.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("phone_number", phoneNumber)
                .addFormDataPart("email", email)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder().header("Authorization",MyConfiguration.AUTHORIZE).url(url).post(body).build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes the response body.
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): "+result);
            } else {
                Log.d(TAG, "response.Fail: "+response.body().string());
            }
        } catch (IOException e) {}

        return result;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String jsonString) {
        Log.d(TAG,"onPostExecute: "+jsonString);
        if(mListener != null) {
            mListener.onOTPRegisterAPIPostExecuteConcluded(jsonString);
        }
    }

    /**
     * Returns "{}", the text of an empty JSON object.
     */
    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }
}
