/*
 * Registers or signs in a member through Facebook by posting their email, name, Facebook id and
 * hash, plus device details, as a multipart form, then passes the server's raw reply to a
 * listener. The setters fill the instance fields, which must all be set before execute(), because
 * doInBackground reads them on a worker thread. Control goes from onPreExecute on the UI thread,
 * which creates the client and notifies the listener, to the blocking POST in doInBackground, and
 * back to onPostExecute on the UI thread. A non-2xx reply or an IOException becomes an empty
 * string, not an error.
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

public class LoginFacebookAPI extends AsyncTask<String, Void, String>{

    private String TAG = this.getClass().getSimpleName();
    /**
     * Unlike the plain login task, this URL is built on the MEMBER_WRITE constant, joined with
     * VERSION and the Facebook login path when the task is constructed.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_WRITE + MyConfiguration.VERSION + MyConfiguration.URL_LOGIN_FACEBOOK;
    private OkHttpClient okHttpClient;
    private LoginFacebookAPIListener mListener;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * All eight form parts are always sent. A field whose setter is never called goes out as an
     * empty string, except deviceType, which defaults to "android".
     */
    private String email = "";
    private String name = "";
    private String facebookID = "";
    private String facebookHash = "";
    private String deviceUDID = "";
    private String deviceNotification = "";
    private String deviceToken = "";
    private String deviceType = "android";

    public interface LoginFacebookAPIListener {
        void onLoginFacebookAPIPreExecuteConcluded();
        void onLoginFacebookAPIPostExecuteConcluded(String result);
    }

    /**
     * Set this before execute(). If no listener is set, neither callback runs and the reply is
     * discarded.
     */
    public final void setListener(LoginFacebookAPIListener listener) {
        mListener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public void setFacebookHash(String facebookHash) {
        this.facebookHash = facebookHash;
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
        // Creates a new client for each task. doInBackground needs this to have run, and AsyncTask
        // always calls onPreExecute before it.
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null) {
            mListener.onLoginFacebookAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Returned unchanged when the status is not 2xx or the call throws IOException, so the
        // listener must treat "" as failure.
        String result = "";

        // The form keys are snake_case, for example facebookID is sent as "facebook_id".
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("name", name)
                .addFormDataPart("facebook_id", facebookID)
                .addFormDataPart("facebook_hash", facebookHash)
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
                // string() buffers the full body and closes it. The failure branch reads the body
                // only for logging and leaves result empty.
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
            mListener.onLoginFacebookAPIPostExecuteConcluded(jsonString);
        }
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("facebook_id", facebookID);
            jsonObject.accumulate("email", email);
        } catch(Exception e) {}
        return jsonObject.toString();
    }
}
