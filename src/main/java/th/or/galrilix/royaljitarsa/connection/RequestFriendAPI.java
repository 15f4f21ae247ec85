/*
 * Posts a user ID and a friend ID as a JSON object to a URL from configuration and hands the raw
 * reply text to a listener. Callers call the setters and setListener, then execute. onPreExecute
 * creates the client on the UI thread. doInBackground serializes the two fields through
 * setParameter and posts them with no Authorization header, and onPostExecute returns the text on
 * the UI thread. The listener receives an empty string whenever the call fails.
 */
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

public class RequestFriendAPI extends AsyncTask<String, Void, String> {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;
    private RequestFriendAPIListener mListener;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Fixed per instance by joining two configuration constants.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.URL_REQUEST_FRIEND;
    private String userID = "";
    private String friendID = "";

    public interface RequestFriendAPIListener {
        void onRequestFriendAPIPreExecuteConcluded();

        void onRequestFriendAPIPostExecuteConcluded(String result);
    }

    public final void setListener(RequestFriendAPIListener myListener) {
        this.mListener = myListener;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }

    /* Pre-Execute*/
    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the background step, which relies on it being set.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");

        if (mListener != null) {
            mListener.onRequestFriendAPIPreExecuteConcluded();
        }
    }
    /* Background - Call URL API*/

    @Override
    protected String doInBackground(String... params) {
        // Stays "" after a non-success status or an IOException, and that empty string is what the
        // listener receives.
        String output = "";

        // Both fields are read here on the worker thread, so they must be set before execute.
        // Arguments passed to execute are ignored.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            // Blocks the worker thread until the reply arrives.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                output = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + output);

            } else {
                // The error body is only logged.
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException io) {
        }

        return output;
    }
    /* Progress Update*/

    @Override
    protected void onProgressUpdate(Void... values) {
    }
    /* Post Execute*/

    @Override
    protected void onPostExecute(String output) {
        Log.d(TAG, "onPostExecute: " + output);

        if (mListener != null) {
            mListener.onRequestFriendAPIPostExecuteConcluded(output);
        }
    }

    /**
     * For example, userID "5" and friendID "9" produce an object with userID "5" and friend_id
     * "9". A field that was never set is sent as "". If accumulate throws, any key already added
     * is kept.
     */
    private String setParameter() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("userID", userID);
            jsonRequest.accumulate("friend_id", friendID);
        } catch (Exception e) {
        }

        return jsonRequest.toString();
    }
}
