/*
 * Posts the user ID as a single multipart form field to the image-impression endpoint under the
 * separate DOMAIN_V0 base and passes the reply text to a listener. The caller sets the listener
 * and user ID, then runs execute(). onPreExecute makes the client and signals the start,
 * doInBackground sends the form, and onPostExecute delivers the body or "" on the UI thread.
 */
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

public class GetImageImpressionAPI extends AsyncTask<String, Void, String>
{
    private String TAG = getClass().getSimpleName();
    private GetImageImpressionAPIListener mListener;
    /**
     * Uses DOMAIN_V0 instead of DOMAIN, joined by plain concatenation, so the path constant must
     * bring its own separator.
     */
    private String url = MyConfiguration.DOMAIN_V0 + MyConfiguration.URL_IMAGE_IMPRESSION;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Defaults to "", so an unset ID is sent as an empty form field.
     */
    private String userID = "";

    public GetImageImpressionAPI()
    {
    }

    public final void setListener(GetImageImpressionAPIListener listener)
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
            mListener.onGetImageImpressionAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String strReturn = "";

        // Sent as multipart/form-data, not JSON, with the field named "userID"; no Authorization
        // header is added to this request.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userID", userID)
                .build();

        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;
        try {
            // Blocks the worker thread. okHttpClient comes from onPreExecute, which AsyncTask runs
            // first.
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) { //response code is 2xx
                strReturn = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + strReturn);

            } else {
                // On a non-2xx status only the log gets the body; the listener still receives "".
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
            mListener.onGetImageImpressionAPIPostExecuteConcluded(result);
        }
    }

    private String setParameter()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Yields {"userID":"5"} for ID "5"; the form sent in doInBackground is built
            // separately from userID.
            jsonObject.accumulate("userID", userID);
        }
        catch(Exception e)
        {

        }
        return jsonObject.toString();
    }

    public interface GetImageImpressionAPIListener
    {
        void onGetImageImpressionAPIPreExecuteConcluded();
        void onGetImageImpressionAPIPostExecuteConcluded(String result);
    }
}
