/*
 * Deletes one topic through the social-write service. The caller first fills the member ID, token,
 * email and topic ID with setters and then calls execute(). The request is built and sent on a
 * background thread, and the raw response body comes back to the listener on the UI thread. Both
 * listener callbacks run on the UI thread, one before the request starts and one after it ends,
 * whether it succeeds or fails.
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

public class DeleteTopicAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Built once from the configured domain, social-write service, version and topic-delete path.
     * Unlike the member endpoints, this one sits under the social service.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.SOCIAL_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_TOPIC_DELETE;
    private String memberID = "";
    private String token = "";
    private String email = "";
    private String topicID = "";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private DeleteTopicAPIListener mListener;

    /**
     * The listener may be left null; both callbacks check for it before they are called.
     */
    public final void setListener(DeleteTopicAPIListener listener) {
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

    @Override
    protected void onPreExecute() {
        // A new client is made for each task run, so no connection pool is shared with other
        // tasks.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onDeleteTopicAPIPreExecuteConcluded();
        }
    }

    /**
     * The varargs passed to execute() are ignored, so every input must be set through the setters
     * before execute() is called.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "member_id: " + memberID);
        Log.d(TAG, "email: " + email);
        Log.d(TAG, "topic_id: " + topicID);
        // Four text parts go in a single form: member_id, token, email and topic_id. Any of them
        // left unset is sent as an empty string.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .addFormDataPart("topic_id", topicID)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // The body is read only on success. Any other outcome, including a network
            // IOException, gives "" to onPostExecute.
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
            mListener.onDeleteTopicAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    public interface DeleteTopicAPIListener {
        void onDeleteTopicAPIPreExecuteConcluded();
        void onDeleteTopicAPIPostExecuteConcluded(String result);
    }
}
