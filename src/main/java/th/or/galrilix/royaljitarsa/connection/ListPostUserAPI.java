package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * POSTs a JSON body built by setParameter to DOMAIN plus the list-user path. The request sends no
 * Authorization header. The raw response body goes to the listener. The task runs only once per
 * instance.
 */
public class ListPostUserAPI extends AsyncTask<String, Void, String> {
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
    private String url                      = MyConfiguration.DOMAIN+ MyConfiguration.URL_LIST_POST_USER;
    /**
     * HTTP client
     */
    private OkHttpClient okHttpClient;
    /**
     * limit and offset are Strings, so they are sent as JSON strings, not numbers. With nothing
     * set, the body is {"limit":"","offset":"","userID":""}.
     */
    private String userID = "";
    private String limit = "";
    private String offset = "";

    /**
     * Sets the listener that receives this task's callbacks.
     * @param listener the callback receiver
     */
    public final void setListener(final ListPostUserAPIListener listener){
        this.mListener = listener;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * To hold an instance of
     * <code>ListPostUserAPIListener</code>.
     * The value of this variable is setteble by
     * {@link #setListener(ListPostUserAPIListener)}
     */
    private ListPostUserAPIListener mListener;

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * <strong>Once the execute method is invoked on your AsyncTask
     * the first method is called is onPreExecute().</strong>
     */
    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null){
            mListener.onListPostUserAPIPreExecuteConcluded();
        }
    }

    /**
     * Posts the JSON parameters to the API on a background thread
     * @param params unused
     */
    @Override
    protected String doInBackground(String... params) {
        String resp = "";
        // setParameter runs here on the background thread, so the setters must be called before
        // execute().
        RequestBody requestBody = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // If an IOException occurs or the status is not 2xx, resp stays empty and the listener
        // receives "".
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
        Log.d(TAG,"onPostExecute: "+s);
        if(mListener != null){
            mListener.onListPostUserAPIPostExecuteConcluded(s);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    /**
     * The interface that listens to
     * <code>ListPostUserAPI</code> callback
     *
     */
    public interface ListPostUserAPIListener {
        void onListPostUserAPIPreExecuteConcluded();
        /**
         * result is the raw body of a successful response, or an empty string after any failure.
         */
        void onListPostUserAPIPostExecuteConcluded(String result);
    }

    /**
     * Builds the body from the current fields. For example, limit "10" and offset "0" give
     * {"limit":"10","offset":"0","userID":...}.
     */
    private String setParameter(){
        JSONObject root = new JSONObject();
        try {
            // accumulate acts like put here because each key is added once to a new object. Adding
            // the same key twice would turn its value into an array.
            root.accumulate("limit",limit);
            root.accumulate("offset",offset);
            root.accumulate("userID", userID);
        } catch (Exception e) {
        }
        return root.toString();
    }
}
