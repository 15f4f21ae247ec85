/*
 * Posts the user ID as JSON to the friend-list endpoint and delivers the reply body to a listener.
 * The steps follow AsyncTask order: onPreExecute creates the client and fires the pre callback on
 * the UI thread, doInBackground runs the request off that thread, and onPostExecute hands over the
 * text. Both a failed connection and a non-2xx status produce an empty string.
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

public class GetFriendAPI extends AsyncTask<String, Void, String>
{
    private String TAG = getClass().getSimpleName();
    private GetFriendAPIListener mListener;
    /**
     * Concatenated as is, with no separator added between domain and path.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.URL_GET_FRIEND;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Must be set before execute(), since the body is built from it on the worker thread.
     */
    private String userID = "";

    public GetFriendAPI()
    {
    }

    public final void setListener(GetFriendAPIListener listener)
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
            mListener.onGetFriendAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String strReturn = "";

        // setParameter turns the user ID into a one-key object, for example "9" into
        // {"userID":"9"}, sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;
        try {
            // Runs synchronously. It relies on onPreExecute having created okHttpClient, which
            // AsyncTask does before this method starts.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) { //response code is 2xx
                // A response body can be read only once, so the same string that is logged is also
                // the one returned.
                strReturn = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + strReturn);

            } else {
                // Non-2xx replies leave strReturn at "", so the caller only ever gets a body or an
                // empty string.
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException ioe) {
        }

        return strReturn;

    }

    @Override
    protected void onPostExecute(String result)
    {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null)
        {
            mListener.onGetFriendAPIPostExecuteConcluded(result);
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

    public interface GetFriendAPIListener
    {
        void onGetFriendAPIPreExecuteConcluded();
        void onGetFriendAPIPostExecuteConcluded(String result);
    }
}
