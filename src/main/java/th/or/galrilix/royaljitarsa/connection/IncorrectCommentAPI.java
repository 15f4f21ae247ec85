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
 * Sends a multipart form POST reporting a comment as incorrect. It carries member details, token,
 * topic_comment_id, incorrect_id and incorrect_name, and returns the raw response body to the
 * listener. The task runs once, so a new instance is needed per report.
 */
public class IncorrectCommentAPI extends AsyncTask<String, Void, String> {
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
    private String url                      = MyConfiguration.DOMAIN+ MyConfiguration.SOCIAL_READ+ MyConfiguration.VERSION+ MyConfiguration.URL_INCORRECT_COMMENT;
    /**
     * HTTP client
     */
    private OkHttpClient okHttpClient;
    /**
     * All seven form fields start as empty strings. Any field not set before execute() is still
     * sent, as an empty part.
     */
    private String memberID = "";
    private String memberFullName = "";
    private String email = "";
    private String token = "";
    private String topicCommentID = "";
    private String incorrectID = "";
    private String incorrectName = "";

    /**
     * Sets the listener that receives this task's callbacks.
     * @param listener the callback receiver
     */
    public final void setListener(final IncorrectCommentAPIListener listener){
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    /**
     * To hold an instance of
     * <code>IncorrectCommentAPIListener</code>.
     * The value of this variable is setteble by
     * {@link #setListener(IncorrectCommentAPIListener)}
     */
    private IncorrectCommentAPIListener mListener;

    public void setMemberFullName(String memberFullName) {
        this.memberFullName = memberFullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTopicCommentID(String topicCommentID) {
        this.topicCommentID = topicCommentID;
    }

    public void setIncorrectID(String incorrectID) {
        this.incorrectID = incorrectID;
    }

    public void setIncorrectName(String incorrectName) {
        this.incorrectName = incorrectName;
    }

    /**
     * <strong>Once the execute method is invoked on your AsyncTask
     * the first method is called is onPreExecute().</strong>
     */
    @Override
    protected void onPreExecute() {
        // A new client is made per task on the UI thread. doInBackground needs it, so the task
        // must be started through execute().
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null){
            mListener.onIncorrectCommentAPIPreExecuteConcluded();
        }
    }

    /**
     * Posts the form data to the API on a background thread
     * @param params unused
     */
    @Override
    protected String doInBackground(String... params) {
        String resp = "";
        // The form is built from the current field values on the background thread, so every
        // setter must be called before execute(). Part names are the keys the server receives.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("member_full_name", memberFullName)
                .addFormDataPart("email", email)
                .addFormDataPart("token", token)
                .addFormDataPart("topic_comment_id", topicCommentID)
                .addFormDataPart("incorrect_id", incorrectID)
                .addFormDataPart("incorrect_name", incorrectName)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(requestBody)
                .build();
        // If an IOException occurs or the status is not 2xx, resp stays empty and the listener
        // gets "".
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
        // Runs on the UI thread and passes the body, or "" after a failure.
        Log.d(TAG,"onPostExecute: "+s);
        if(mListener != null){
            mListener.onIncorrectCommentAPIPostExecuteConcluded(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * The interface that listens to
     * <code>IncorrectCommentAPI</code> callback
     *
     */
    public interface IncorrectCommentAPIListener {
        void onIncorrectCommentAPIPreExecuteConcluded();
        /**
         * result is the raw body of a successful response, or an empty string after any failure.
         */
        void onIncorrectCommentAPIPostExecuteConcluded(String result);
    }

    private String setParameter(){
        JSONObject root = new JSONObject();
        return root.toString();
    }
}
