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
 * Sends member_id and token as a multipart form POST to the join endpoint. The raw response body
 * goes to the listener. An AsyncTask runs only once, so use a new instance per request.
 */
public class JoinAPI extends AsyncTask<String, Void, String> {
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
    private String url                      = MyConfiguration.DOMAIN+ MyConfiguration.MEMBER_READ+ MyConfiguration.VERSION+ MyConfiguration.URL_JOIN;
    /**
     * HTTP client
     */
    private OkHttpClient okHttpClient;
    /**
     * Both fields start as empty strings, so an unset field is sent as an empty form part.
     */
    private String memberID = "";
    private String token = "";

    /**
     * Sets the listener that receives this task's callbacks.
     * @param listener the callback receiver
     */
    public final void setListener(final JoinAPIListener listener){
        this.mListener = listener;
    }

    /**
     * To hold an instance of
     * <code>JoinAPIListener</code>.
     * The value of this variable is setteble by
     * {@link #setListener(JoinAPIListener)}
     */
    private JoinAPIListener mListener;

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * <strong>Once the execute method is invoked on your AsyncTask
     * the first method is called is onPreExecute().</strong>
     */
    @Override
    protected void onPreExecute() {
        // A new client is made per task on the UI thread before doInBackground uses it. The task
        // must be started through execute().
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null){
            mListener.onJoinAPIPreExecuteConcluded();
        }
    }

    /**
     * Posts the form data to the API on a background thread
     * @param params unused
     */
    @Override
    protected String doInBackground(String... params) {
        String resp = "";
        // The fields are read here on the background thread, so call the setters before execute().
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(requestBody)
                .build();
        // If an IOException occurs or the status is not 2xx, resp stays empty and the listener
        // receives "".
        try {
            Response res = okHttpClient.newCall(request).execute();
            if (res.isSuccessful()) {
                // The body can be read only once, so resp holds it for both the return value and
                // the log.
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
        // Runs on the UI thread with the body, or with "" after a failure.
        Log.d(TAG,"onPostExecute: "+s);
        if(mListener != null){
            mListener.onJoinAPIPostExecuteConcluded(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * The interface that listens to
     * <code>JoinAPI</code> callback
     *
     */
    public interface JoinAPIListener {
        void onJoinAPIPreExecuteConcluded();
        /**
         * result is the raw body of a successful response, or an empty string otherwise.
         */
        void onJoinAPIPostExecuteConcluded(String result);
    }

    private String setParameter(){
        JSONObject root = new JSONObject();
        return root.toString();
    }
}
