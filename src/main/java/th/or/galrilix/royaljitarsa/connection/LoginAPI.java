/*
 * Sends a member's email, password and device details to the login endpoint as a multipart form
 * POST, and passes the raw response text to a listener. A caller sets the listener and the fields
 * through the setters, then calls execute(). The execute arguments are never read. onPreExecute
 * runs on the UI thread, creates the HTTP client and fires the first callback. doInBackground
 * makes the blocking call on a worker thread, and onPostExecute returns to the UI thread with the
 * result, which is an empty string on any failure.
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

public class LoginAPI extends AsyncTask<String, Void, String>{

    private String TAG = this.getClass().getSimpleName();
    /**
     * Built once, when the task is constructed, by joining four MyConfiguration constants in
     * order. No setter can change it.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_LOGIN;
    private OkHttpClient okHttpClient;
    private LoginAPIListener mListener;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Each form field starts empty, so a setter that is never called still sends its part with an
     * empty value. deviceType alone defaults to "android".
     */
    private String username = "";
    private String password = "";
    private String deviceUDID = "";
    private String deviceNotification = "";
    private String deviceToken = "";
    private String deviceType = "android";

    public interface LoginAPIListener {
        void onLoginAPIPreExecuteConcluded();
        void onLoginAPIPostExecuteConcluded(String result);
    }

    /**
     * Call this before execute(). Without a listener both callbacks are skipped and the result is
     * discarded.
     */
    public final void setListener(LoginAPIListener listener) {
        mListener = listener;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceUDID(String deviceUDID) {
        this.deviceUDID = deviceUDID;
    }

    public void setDeviceNotification(String deviceNotification) {
        this.deviceNotification = deviceNotification;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected void onPreExecute() {
        // The client is created here, not in the constructor, so doInBackground relies on
        // onPreExecute having run first, which AsyncTask ensures.
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null) {
            mListener.onLoginAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Stays empty unless the server replies with a 2xx status, so a refused login, a server
        // error and a network failure all reach the listener as "".
        String result = "";

        // The username field is sent under the form key "email".
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", username)
                .addFormDataPart("password", password)
                .addFormDataPart("device_udid", deviceUDID)
                .addFormDataPart("device_notification", deviceNotification)
                .addFormDataPart("device_token", deviceToken)
                .addFormDataPart("device_type", deviceType)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder().header("Authorization",MyConfiguration.AUTHORIZE).url(url).post(body).build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it. In the else branch the
                // body is read only to log it.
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
            mListener.onLoginAPIPostExecuteConcluded(jsonString);
        }
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("userpassword", password);
            jsonObject.accumulate("email", username);
        } catch(Exception e) {}
        return jsonObject.toString();
    }
}
