/*
 * Posts a save-to-favorites form in the background and passes the raw reply text to a listener on
 * the main thread. Callers set the member, token and item fields, then call execute once. The form
 * sends the item's id, title and creation time as the caller gives them. FragmentNewsListAdapter
 * reads data.id from the reply as the new favorite's id and keeps it for a later delete.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Saves a project or news item to the member's favorites. news_id is the item's id.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class AddFavoriteAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Joined from MyConfiguration in order: domain, write path, version, then the add-favorite
     * path.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_ADD_FAVORITE;
    private String memberID = "";
    private String token = "";
    private String newsID = "";
    private String newsTitle = "";
    /**
     * Sent as the caller gives it; no format is checked here.
     */
    private String newsCreateDateTime = "";
    private OkHttpClient okHttpClient;
    private AddFavoriteAPIListener mListener;

    public final void setListener(AddFavoriteAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNewsID(String newsID) {
        this.newsID = newsID;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setNewsCreateDateTime(String newsCreateDateTime) {
        this.newsCreateDateTime = newsCreateDateTime;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onAddFavoriteAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("news_id", newsID)
                .addFormDataPart("news_title", newsTitle)
                .addFormDataPart("news_create_datetime", newsCreateDateTime)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // A thrown IOException, such as no network, is caught, so the listener still gets ""
            // and cannot tell it from a rejected request.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException e) {
        }
        // Raw response text on a 2xx reply, otherwise "".
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, so the listener may touch views; without a
        // listener the reply is only logged.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onAddFavoriteAPIPostExecuteConcluded(result);
        }
    }

    public interface AddFavoriteAPIListener {
        void onAddFavoriteAPIPreExecuteConcluded();
        void onAddFavoriteAPIPostExecuteConcluded(String result);
    }
}
