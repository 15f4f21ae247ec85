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

/**
 * Sends member_id, token and email as a multipart form POST to the incorrect endpoint on a
 * background thread. The raw response body goes to the listener. As an AsyncTask it can be
 * executed only once, so each request needs a new instance.
 */
public class IncorrectAPI extends AsyncTask<String, Void, String> {
    /**
     * <code>MediaType</code> for JSON request bodies.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Class name
     */
    private String TAG                      = getClass().getSimpleName();
    /**
     * REST API resource
     */
    private String url                      = MyConfiguration.DOMAIN+ MyConfiguration.SOCIAL_WRITE+ MyConfiguration.VERSION+ MyConfiguration.URL_INCORRECT;
    /**
     * HTTP client
     */
    private OkHttpClient okHttpClient;
    /**
     * The form fields start as empty strings, so any field not set before execute() is sent as an
     * empty part.
     */
    private String memberID = "";
    private String token = "";
    private String email = "";

    /**
     * Sets the listener that receives this task's callbacks.
     * @param listener the callback receiver
     */
    public final void setListener(final IncorrectAPIListener listener){
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    /**
     * To hold an instance of
     * <code>IncorrectAPIListener</code>.
     * The value of this variable is setteble by
     * {@link #setListener(IncorrectAPIListener)}
     */
    private IncorrectAPIListener mListener;

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * <strong>Once the execute method is invoked on your AsyncTask
     * the first method is called is onPreExecute().</strong>
     */
    @Override
    protected void onPreExecute() {
        // A new client is made for every task, on the UI thread. doInBackground depends on this
        // having run first, so the task must be started through execute().
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null){
            mListener.onIncorrectAPIPreExecuteConcluded();
        }
    }

    /**
     * Posts the form data to the API on a background thread
     * @param params unused
     */
    @Override
    protected String doInBackground(String... params) {
        String resp = "";
        // The fields are read here on the background thread, so all setters must be called before
        // execute().
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(requestBody)
                .build();
        // If an IOException occurs or the status is not 2xx, resp stays empty and the listener
        // receives "" rather than an error.
        try {
            Response res = okHttpClient.newCall(request).execute();
            if (res.isSuccessful()) {
                // The body can be read only once, so it is kept in resp and the log line reuses
                // it.
                resp += res.body().string();
                Log.d(TAG,"response.isSuccessful(): "+resp);
            } else {
                Log.d(TAG,"response.Fail: "+res.body().string());
            }
        } catch (IOException e) {
        }
        return resp;
    }

    /**
     * <code>onPostExecute</code> let you define the task at the end of background task.
     * This method will be called as soon as doInBackground reaches any return statement.
     * @param s the result that is forwarded from doInBackground() method
     */
    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread with whatever doInBackground returned.
        Log.d(TAG,"onPostExecute: "+s);
        if(mListener != null){
            mListener.onIncorrectAPIPostExecuteConcluded(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * The interface that listens to
     * <code>IncorrectAPI</code> callback
     *
     */
    public interface IncorrectAPIListener {
        void onIncorrectAPIPreExecuteConcluded();
        /**
         * result is the raw body of a successful response, or an empty string after any failure.
         */
        void onIncorrectAPIPostExecuteConcluded(String result);
    }

    private String setParameter(){
        JSONObject root = new JSONObject();
        return root.toString();
    }
}
