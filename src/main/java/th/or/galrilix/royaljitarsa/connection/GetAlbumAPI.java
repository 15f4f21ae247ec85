/*
 * Sends the user ID as a one-field JSON object to the album endpoint on a background thread and
 * returns the raw reply text to a listener. The caller sets the listener and user ID, then starts
 * the task. onPreExecute builds the HTTP client and notifies the listener on the main thread,
 * doInBackground makes the blocking POST, and onPostExecute passes the text back on the main
 * thread.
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

public class GetAlbumAPI extends AsyncTask<String, Void, String>
{
    private String TAG = getClass().getSimpleName();
    private GetAlbumAPIListener mListener;
    /**
     * Joined by plain concatenation when the task is constructed, so any path separator must
     * already be inside the two constants.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.URL_GET_ALBUM;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Read by setParameter inside doInBackground, so it must be set before execute(); if it is
     * never set, the empty string is sent.
     */
    private String userID = "";

    public GetAlbumAPI()
    {
    }

    public final void setListener(GetAlbumAPIListener listener)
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
            mListener.onGetAlbumAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String strReturn = "";

        // The UTF-8 charset in the media type decides how OkHttp encodes the JSON text; for user
        // ID "42" the body is {"userID":"42"}.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;
        try {
            // This call blocks. okHttpClient is non-null here because AsyncTask runs onPreExecute
            // before doInBackground.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) { //response code is 2xx
                strReturn = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + strReturn);

            } else {
                // The error body is only logged and strReturn stays empty, so the listener sees
                // the same value as after an IOException.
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
            mListener.onGetAlbumAPIPostExecuteConcluded(result);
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

    public interface GetAlbumAPIListener
    {
        void onGetAlbumAPIPreExecuteConcluded();
        void onGetAlbumAPIPostExecuteConcluded(String result);
    }
}
