/*
 * Sends a request to the member-write service that deletes one favorite, running the network call
 * off the UI thread through AsyncTask. The caller sets the member ID, token, favorite ID and a
 * listener, then calls execute(). onPreExecute builds the OkHttp client and notifies the listener.
 * doInBackground posts a multipart form and returns the response text, which onPostExecute passes
 * unparsed to the listener on the UI thread.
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

public class DeleteFavoriteAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * The endpoint is fixed when the object is built, by joining four configuration pieces in this
     * order: domain, service, version and path.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_DELETE_FAVORITE;
    private String memberID = "";
    private String token = "";
    private String favoriteID = "";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private DeleteFavoriteAPIListener mListener;

    /**
     * Setting a listener is optional; without one the task still runs, but nobody receives the
     * result.
     */
    public final void setListener(DeleteFavoriteAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFavoriteID(String favoriteID) {
        this.favoriteID = favoriteID;
    }

    @Override
    protected void onPreExecute() {
        // The client is created here, not in a field initializer, so doInBackground relies on
        // onPreExecute running first, and AsyncTask.execute() makes sure it does.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onDeleteFavoriteAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "member_id: " + memberID);
        Log.d(TAG, "favorite_id: " + favoriteID);
        // Each field starts as an empty string, so a value that was never set is posted as an
        // empty part, not left out.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("favorite_id", favoriteID)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks this worker thread until the server answers or the call fails.
            Response response = okHttpClient.newCall(request).execute();
            // Only a 2xx status fills result. A non-2xx status or an IOException leaves it as "",
            // so the listener gets an empty string on every failure.
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException e) {
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onDeleteFavoriteAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    public interface DeleteFavoriteAPIListener {
        void onDeleteFavoriteAPIPreExecuteConcluded();
        void onDeleteFavoriteAPIPostExecuteConcluded(String result);
    }
}
