/*
 * Fetches the friend list of another member, friend_id, on a worker thread and gives the raw reply
 * text to a listener on the main thread. The setters fill member_id, token, email, status and
 * friend_id. doInBackground sends them as a multipart form to an endpoint under the member read
 * service, between onPreExecute, which builds the client, and onPostExecute, which delivers the
 * text. It differs from FriendAPI only in the extra friend_id part and its endpoint.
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
 * Fetches the friends of another member, friend_id. Each item's status is the relation to member_id.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class FriendByMemberAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Joined from configuration parts once per instance; only its last part differs from
     * FriendAPI's address.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_FRIEND_BY_MEMBER;
    private String memberID = "";
    private String token = "";
    private String email = "";
    private String status = "";
    private String friendID = "";
    private OkHttpClient okHttpClient;
    private FriendByMemberAPIListener mListener;

    public final void setListener(FriendByMemberAPIListener listener) {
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

    /**
     * Sent as a string, unchecked here; setStatus("4") sends the part status=4.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Names whose friends are listed, while memberID stays the viewer whose relation is reported.
     */
    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }

    @Override
    protected void onPreExecute() {
        // Created on the main thread just before the background step, so it is never null when
        // used.
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onFriendByMemberAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .addFormDataPart("status", status)
                .addFormDataPart("friend_id", friendID)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // Blocks the worker thread until the server answers or an IOException ends the call.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                // On a non-2xx code the body is logged here and result stays "".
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
            // The listener must treat "" as no data, since any failure ends here with an empty
            // string.
            mListener.onFriendByMemberAPIPostExecuteConcluded(result);
        }
    }

    public interface FriendByMemberAPIListener {
        void onFriendByMemberAPIPreExecuteConcluded();
        void onFriendByMemberAPIPostExecuteConcluded(String result);
    }
}
