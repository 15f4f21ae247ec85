/*
 * Sends a report about one topic from the signed-in member to an endpoint under the social write
 * service. The caller fills eight fields through the setters: member id and full name, email,
 * token, topic id and name, and the chosen reason as id and name. doInBackground posts them all as
 * multipart form parts, between onPreExecute, which builds the client and notifies the listener,
 * and onPostExecute, which delivers the raw reply text. Fields must be set before execute(), since
 * the worker thread reads them.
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
 * Reports a topic with the reason the member picked (incorrect_id and incorrect_name).
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class PostReportAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Joined once per instance; the only write endpoint here that carries display names alongside
     * ids.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.SOCIAL_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_POST_REPORT;
    private String memberID = "";
    private String memberFullName = "";
    private String email = "";
    private String token = "";
    private String topicID = "";
    private String topicName = "";
    private String incorrectID = "";
    private String incorrectName = "";
    private OkHttpClient okHttpClient;
    private PostReportAPIListener mListener;

    public final void setListener(PostReportAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    /**
     * Sent exactly as given; nothing here checks that it matches memberID.
     */
    public void setMemberFullName(String memberFullName) {
        this.memberFullName = memberFullName;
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

    /**
     * Travels next to topicID, and no check ties the two together.
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Set this together with setIncorrectName; each is sent independently, so one left unset still
     * goes out.
     */
    public void setIncorrectID(String incorrectID) {
        this.incorrectID = incorrectID;
    }

    public void setIncorrectName(String incorrectName) {
        this.incorrectName = incorrectName;
    }

    @Override
    protected void onPreExecute() {
        // Must run before doInBackground, which calls this client without a null check.
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onPostReportAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // The parts are sent in this order, with every value taken from the fields at the moment
        // the worker thread runs.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("member_full_name", memberFullName)
                .addFormDataPart("email", email)
                .addFormDataPart("token", token)
                .addFormDataPart("topic_id", topicID)
                .addFormDataPart("topic_name", topicName)
                .addFormDataPart("incorrect_id", incorrectID)
                .addFormDataPart("incorrect_name", incorrectName)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // Synchronous call on the worker thread; network failure raises IOException and leaves
            // result empty.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // Only codes 200 to 299 reach this line; the text is returned unchanged.
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + result);
            } else {
                // An error body is logged and not handed to the listener.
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
            // The listener gets the same string that doInBackground returned, "" included.
            mListener.onPostReportAPIPostExecuteConcluded(result);
        }
    }

    /**
     * Pre signals that sending has begun and Post that it has ended, both on the main thread, once
     * each per task.
     */
    public interface PostReportAPIListener {
        void onPostReportAPIPreExecuteConcluded();
        void onPostReportAPIPostExecuteConcluded(String result);
    }
}
