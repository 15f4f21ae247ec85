/*
 * Requests the pending friend requests for a user by posting {"userID": ...} as JSON, returning
 * the reply text through a listener. The caller configures the task with setListener and setUserID
 * before execute(). The client is made in onPreExecute, the POST runs in doInBackground, and the
 * result is delivered in onPostExecute on the UI thread.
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

public class GetFriendRequestAPI extends AsyncTask<String, Void, String>
{
    private String TAG = getClass().getSimpleName();
    private GetFriendRequestAPIListener mListener;
    /**
     * Built by plain string concatenation at construction; any separator has to be part of the
     * constants.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.URL_GET_FRIEND_REQUEST;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Only read during doInBackground, so it must be assigned before the task starts.
     */
    private String userID = "";

    public GetFriendRequestAPI()
    {
    }

    public final void setListener(GetFriendRequestAPIListener listener)
    {
        this.mListener = listener;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
    }

    @Override
    protected void onPreExecute()
    {
        //initial parameter
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");

        if(mListener != null)
        {
            mListener.onGetFriendRequestAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String strReturn = "";

        // The body is UTF-8 JSON from setParameter; user ID "15" becomes {"userID":"15"}.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;
        try {
            // A blocking call on the worker thread; AsyncTask has already run onPreExecute, so
            // okHttpClient is set.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) { //response code is 2xx
                strReturn = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + strReturn);

            } else {
                // The failure body is logged, not returned, which leaves the result empty.
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException ioe) {
        }

        // The result holds the body for a 2xx reply and "" otherwise, including when the
        // connection throws.
        return strReturn;

    }

    @Override
    protected void onPostExecute(String result)
    {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null)
        {
            mListener.onGetFriendRequestAPIPostExecuteConcluded(result);
        }
    }

    private String setParameter()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.accumulate("userID", userID);
        }
        catch(Exception e)
        {

        }
        return jsonObject.toString();
    }

    public interface GetFriendRequestAPIListener
    {
        void onGetFriendRequestAPIPreExecuteConcluded();
        void onGetFriendRequestAPIPostExecuteConcluded(String result);
    }
}
