/*
 * Asks the member-read OTP endpoint for a one-time code by posting the user ID as JSON, and
 * returns the raw reply through a listener. The caller must set the listener and user ID before
 * execute(). The client is made in onPreExecute, the blocking POST runs in doInBackground, and the
 * reply arrives in onPostExecute, as "" if the call failed.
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

public class GetOTPAPI extends AsyncTask<String, Void, String>
{
    private String TAG = getClass().getSimpleName();
    private GetOTPAPIListener mListener;
    /**
     * Four constants are concatenated with nothing between them, so their own slashes form the
     * path.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_GET_OTP;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Must be assigned before execute(), because setParameter reads it on the worker thread.
     */
    private String userID = "";

    public GetOTPAPI()
    {
    }

    public final void setListener(GetOTPAPIListener listener)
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
            mListener.onGetOTPAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String strReturn = "";

        // The JSON text is encoded as UTF-8; for ID "3" it is {"userID":"3"}, and no Authorization
        // header is attached.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;
        try {
            // Synchronous call; it depends on onPreExecute having created okHttpClient, which
            // AsyncTask runs first.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) { //response code is 2xx
                strReturn = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + strReturn);

            } else {
                // Non-2xx bodies are logged only, so a server error reaches the listener as "".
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
            mListener.onGetOTPAPIPostExecuteConcluded(result);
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

    public interface GetOTPAPIListener
    {
        void onGetOTPAPIPreExecuteConcluded();
        void onGetOTPAPIPostExecuteConcluded(String result);
    }
}
