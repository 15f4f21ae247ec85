/*
 * Fetches a page of a member's storage listing by posting the member id, token, storage id, offset
 * and limit as a multipart form, and passes the raw reply to a listener. Set every field and the
 * listener before execute(), because the worker thread reads the fields without synchronisation.
 * onPreExecute prepares the client and notifies the listener on the UI thread. doInBackground runs
 * the blocking POST, and onPostExecute hands back the body, or "" on any failure.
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

public class MyStorageAPI extends AsyncTask<String, Void, String>{

    private String TAG = this.getClass().getSimpleName();
    /**
     * Built at construction from DOMAIN, MEMBER_READ, VERSION and URL_MY_STORAGE.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_MY_STORAGE;
    private OkHttpClient okHttpClient;
    private MyStorageAPIListener mListener;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String memberID = "";
    private String token = "";
    private String storageID = "";
    /**
     * limit and offset are held as strings and default to "", so an unset page is sent with empty
     * values. The caller supplies the numbers, for example "20" and "40" to ask for the third page
     * of 20.
     */
    private String limit = "";
    private String offset = "";

    public interface MyStorageAPIListener {
        void onMyStorageAPIPreExecuteConcluded();
        void onMyStorageAPIPostExecuteConcluded(String result);
    }

    /**
     * Must be set before execute(), since both callbacks are skipped when it is null.
     */
    public final void setListener(MyStorageAPIListener listener) {
        mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStorageID(String storageID) {
        this.storageID = storageID;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    @Override
    protected void onPreExecute() {
        // A new client per task, needed by doInBackground, which AsyncTask runs after this method.
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null) {
            mListener.onMyStorageAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        // Stays empty on a non-2xx status or an IOException, so an empty page and a failure are
        // only told apart by the body content.
        String result = "";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("storage_id", storageID)
                .addFormDataPart("offset", offset)
                .addFormDataPart("limit", limit)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder().header("Authorization",MyConfiguration.AUTHORIZE).url(url).post(body).build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() buffers the whole reply and closes the body.
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): "+result);
            } else {
                Log.d(TAG, "response.Fail: "+response.body().string());
            }
        } catch (IOException e) {}

        return result;
    }

    /**
     * No progress is published, so this stays empty.
     */
    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String jsonString) {
        Log.d(TAG,"onPostExecute: "+jsonString);
        if(mListener != null) {
            mListener.onMyStorageAPIPostExecuteConcluded(jsonString);
        }
    }

    /**
     * Returns "{}", the text of an empty JSON object.
     */
    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }
}
