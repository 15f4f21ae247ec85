/*
 * Changes the visibility of one post with a multipart POST on a background thread. The caller sets
 * the listener, member ID, email, token, topic ID and permission code, then calls execute().
 * onPreExecute builds the client and notifies the listener, doInBackground posts the five fields
 * and returns the reply text, and onPostExecute gives that text to the listener on the UI thread.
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
 * Sets who may see a post: "1" everyone, "2" me and friends, "3" only me.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class UpdatePermissionAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.SOCIAL_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_UPDATE_PERMISSION;
    private String memberID = "";
    private String email = "";
    private String token = "";
    private String topicID = "";
    /**
     * Sent as the string given, with no range check here, so a value outside "1" to "3", or the
     * default "", reaches the server unchanged.
     */
    private String permission = "";
    private OkHttpClient okHttpClient;
    private UpdatePermissionAPIListener mListener;

    public final void setListener(UpdatePermissionAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onUpdatePermissionAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // For example, topic "55" with permission "2" sends topic_id=55 and permission=2 as two
        // form parts beside the member's credentials.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("email", email)
                .addFormDataPart("token", token)
                .addFormDataPart("topic_id", topicID)
                .addFormDataPart("permission", permission)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks this thread; an IOException skips both branches and result stays
            // "".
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
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            // The listener gets the raw reply text and must parse it itself; this class does not
            // read the new permission back.
            mListener.onUpdatePermissionAPIPostExecuteConcluded(result);
        }
    }

    public interface UpdatePermissionAPIListener {
        void onUpdatePermissionAPIPreExecuteConcluded();
        void onUpdatePermissionAPIPostExecuteConcluded(String result);
    }
}
