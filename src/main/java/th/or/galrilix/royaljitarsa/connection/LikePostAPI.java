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
 * Sends member_id, email, token and topic_id as a multipart form POST to the like endpoint. The
 * raw response body goes to the listener. The task runs only once, so a new instance is needed for
 * each like.
 */
public class LikePostAPI extends AsyncTask<String, Void, String> {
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
    private String url                      = MyConfiguration.DOMAIN+ MyConfiguration.SOCIAL_WRITE+ MyConfiguration.VERSION+ MyConfiguration.URL_LIKE_POST;
    /**
     * HTTP client
     */
    private OkHttpClient okHttpClient;
    /**
     * All form fields start as empty strings. A field not set before execute() is sent as an empty
     * part.
     */
    private String memberID = "";
    private String email = "";
    private String token = "";
    private String topicID = "";

    /**
     * Sets the listener that receives this task's callbacks.
     * @param listener the callback receiver
     */
    public final void setListener(final LikePostAPIListener listener){
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    /**
     * To hold an instance of
     * <code>LikePostAPIListener</code>.
     * The value of this variable is setteble by
     * {@link #setListener(LikePostAPIListener)}
     */
    private LikePostAPIListener mListener;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    /**
     * <strong>Once the execute method is invoked on your AsyncTask
     * the first method is called is onPreExecute().</strong>
     */
    @Override
    protected void onPreExecute() {
        // A new client is made per task on the UI thread. doInBackground relies on it, so the task
        // must be started through execute().
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null){
            mListener.onLikePostAPIPreExecuteConcluded();
        }
    }

    /**
     * Posts the form data to the API on a background thread
     * @param params unused
     */
    @Override
    protected String doInBackground(String... params) {
        String resp = "";
        // The form is built from the fields on the background thread, so every setter must be
        // called before execute().
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("email", email)
                .addFormDataPart("token", token)
                .addFormDataPart("topic_id", topicID)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(requestBody)
                .build();
        // If an IOException occurs or the status is not 2xx, resp stays empty and the listener
        // gets "" rather than an error.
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
        // Runs on the UI thread with the body, or with "" after any failure.
        Log.d(TAG,"onPostExecute: "+s);
        if(mListener != null){
            mListener.onLikePostAPIPostExecuteConcluded(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * The interface that listens to
     * <code>LikePostAPI</code> callback
     *
     */
    public interface LikePostAPIListener {
        void onLikePostAPIPreExecuteConcluded();
        /**
         * result is the raw body of a successful response, or an empty string otherwise.
         */
        void onLikePostAPIPostExecuteConcluded(String result);
    }

    private String setParameter(){
        JSONObject root = new JSONObject();
        return root.toString();
    }
}
