/*
 * Loads a page of the social feed from the social-read service. The caller sets member ID, token,
 * email, paging values and a profile-image string, then calls execute(). The values are posted as
 * a multipart form on a worker thread. The response text, or "" on failure, goes to the listener
 * on the UI thread.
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

public class FeedAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.SOCIAL_READ+MyConfiguration.VERSION+MyConfiguration.URL_FEED;
    private String memberID = "";
    private String token = "";
    private String email ="";
    /**
     * Unlike FavoriteAPI, limit and offset default to empty strings here. A caller that sets
     * neither sends both paging parts empty.
     */
    private String limit = "";
    private String offset = "";
    private String profileImage ="";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private FeedAPIListener mListener;

    public final void setListener(FeedAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * The profile image is posted as plain text in a form field, not as a file part, so it must
     * already be a string value.
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    @Override
    protected void onPreExecute() {
        // The client is created on the UI thread just before the background step. A task that
        // never reaches onPreExecute has no client.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onFeedAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "member_id: " + memberID);
        Log.d(TAG, "email: " + email);
        Log.d(TAG, "limit: " + limit);
        Log.d(TAG, "offset: " + offset);
        // The form carries six text parts in this order: member_id, email, token, limit, offset
        // and profile_image. Empty fields are still sent as empty parts.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("email", email)
                .addFormDataPart("token", token)
                .addFormDataPart("limit", limit)
                .addFormDataPart("offset", offset)
                .addFormDataPart("profile_image", profileImage)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Only a successful status stores the body. Every other path returns "", which the
            // listener receives unchanged.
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
        // The result reaches the listener only if one was set before execute(); otherwise it is
        // dropped after logging.
        if (mListener!=null) {
            mListener.onFeedAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    public interface FeedAPIListener {
        void onFeedAPIPreExecuteConcluded();
        void onFeedAPIPostExecuteConcluded(String result);
    }
}
