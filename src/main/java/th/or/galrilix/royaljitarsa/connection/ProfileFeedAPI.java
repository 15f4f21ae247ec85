/*
 * Runs one POST to the profile feed endpoint inside an AsyncTask, so the network call stays off
 * the UI thread. The caller sets the listener and the six request fields, then calls execute().
 * onPreExecute builds the OkHttpClient and tells the listener the call is starting. doInBackground
 * sends the form and returns the reply text, and onPostExecute hands that text to the listener on
 * the UI thread. The fields are read only in doInBackground, so set them before execute().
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
 * Loads one page of the posts of profile_id, as far as member_id may see them.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class ProfileFeedAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.SOCIAL_READ+MyConfiguration.VERSION+MyConfiguration.URL_PROFILE_FEED;
    private String memberID = "";
    private String email = "";
    private String token = "";
    private String limit = "";
    private String offset = "";
    private String profileID = "";
    /**
     * Built in onPreExecute, which AsyncTask always runs before doInBackground; if doInBackground
     * were reached any other way, this would still be null.
     */
    private OkHttpClient okHttpClient;
    /**
     * May stay null: both callbacks check it, and the request is sent either way.
     */
    private ProfileFeedAPIListener mListener;

    public final void setListener(ProfileFeedAPIListener listener) {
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

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onProfileFeedAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // limit and offset go out exactly as the caller passed them, so any paging arithmetic,
        // such as moving offset from "0" to "10" for the next page of ten, belongs to the caller.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("email", email)
                .addFormDataPart("token", token)
                .addFormDataPart("limit", limit)
                .addFormDataPart("offset", offset)
                .addFormDataPart("profile_id", profileID)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks this background thread until the reply arrives or the call fails. A
            // network failure throws IOException, which skips both branches and leaves result at
            // "".
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                // body().string() reads the error body only for the log. The listener sees ""
                // here, the same as after a dropped connection.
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
            mListener.onProfileFeedAPIPostExecuteConcluded(result);
        }
    }

    public interface ProfileFeedAPIListener {
        void onProfileFeedAPIPreExecuteConcluded();
        void onProfileFeedAPIPostExecuteConcluded(String result);
    }
}
