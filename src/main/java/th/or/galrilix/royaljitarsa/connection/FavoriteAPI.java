/*
 * Asks the member-read service for one page of a member's favorites. The page is given by offset
 * and limit strings. The usual AsyncTask order applies: configure with setters, call execute(),
 * and onPreExecute prepares the client and notifies the listener. doInBackground posts the form
 * and returns the body. onPostExecute hands the text back on the UI thread.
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

public class FavoriteAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_FAVORITE;
    private String memberID = "";
    private String token = "";
    /**
     * If the caller sets neither value, the request asks with offset "0" and limit "10".
     */
    private String offset = "0";
    private String limit = "10";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private FavoriteAPIListener mListener;

    public final void setListener(FavoriteAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Offset and limit are strings that are never parsed or range-checked here, so any text,
     * including negative or non-numeric values, is posted unchanged.
     */
    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    protected void onPreExecute() {
        // Built here so each execution has its own client before the background step uses it.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onFavoriteAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "member_id: " + memberID);
        Log.d(TAG, "offset: " + offset);
        Log.d(TAG, "limit: " + limit);
        // Four parts are posted: member_id, token, offset and limit. Only the ID and paging values
        // are logged, not the token.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("offset", offset)
                .addFormDataPart("limit", limit)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // On a 2xx status the whole body is read into result. A non-2xx status or an
            // IOException leaves it "", which is the failure signal the listener receives.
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
        // Runs on the UI thread, so the listener can update views directly with the returned text.
        if (mListener!=null) {
            mListener.onFavoriteAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    public interface FavoriteAPIListener {
        void onFavoriteAPIPreExecuteConcluded();
        void onFavoriteAPIPostExecuteConcluded(String result);
    }
}
