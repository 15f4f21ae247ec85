/*
 * Sends the request as a multipart POST carrying an Authorization header taken from configuration.
 * The request goes out synchronously from doInBackground, after onPreExecute has created the
 * OkHttp client on the UI thread, and onPostExecute delivers the result on the UI thread. Any
 * failure, whether a non-success status or an IOException, reaches the listener as an empty
 * string. The listener is optional: without one, the callbacks are skipped and the result is only
 * logged.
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

/**
 * Loads the reasons a member can pick to report a topic: posts member_id, token and email as a
 * multipart form, and hands the raw reply text to the listener. An instance can be executed only
 * once. Finish the setters first, because the form is read from the fields on the background thread.
 */
public class ReportTopicAPI extends AsyncTask<String, Void, String> {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;
    private ReportTopicAPIListener mListener;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Fixed at construction from four configuration constants joined in this order.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.SOCIAL_WRITE + MyConfiguration.VERSION + MyConfiguration.URL_USER_REPORT_TOPIC;
    /**
     * Defaults to "", so an unset value is still posted as an empty part rather than left out of
     * the form.
     */
    private String memberID = "";
    private String token = "";
    private String email = "";

    public interface ReportTopicAPIListener {
        void onReportTopicAPIPreExecuteConcluded();

        void onReportTopicAPIPostExecuteConcluded(String result);
    }

    public final void setListener(ReportTopicAPIListener myListener) {
        this.mListener = myListener;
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

    /* Pre-Execute*/
    @Override
    protected void onPreExecute() {
        // The client exists only after this step, and doInBackground uses it without checking, so
        // the task must be started through execute.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");

        if (mListener != null) {
            mListener.onReportTopicAPIPreExecuteConcluded();
        }
    }
    /* Background - Call URL API*/

    @Override
    protected String doInBackground(String... params) {
        // Left as "" unless the response status is successful.
        String output = "";

        // Set Request parameter
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .build();

        Log.d(TAG, "url: " + url);
        // Every request carries the same Authorization value from configuration, alongside the
        // member's own token in the form.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(formBody)
                .build();

        try {
            // A synchronous call, made on the worker thread so the UI thread is not blocked.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // The body can be read only once, so it is kept in output and that copy is what
                // gets logged.
                output = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + output);

            } else {
                // On a non-success status the body is consumed just for the log, and the listener
                // still receives "".
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException io) {
        }

        return output;
    }
    /* Progress Update*/

    @Override
    protected void onProgressUpdate(Void... values) {
    }
    /* Post Execute*/

    @Override
    protected void onPostExecute(String output) {
        Log.d(TAG, "onPostExecute: " + output);

        if (mListener != null) {
            // Delivered on the UI thread, so the listener may touch views directly.
            mListener.onReportTopicAPIPostExecuteConcluded(output);
        }
    }

    private String setParameter() {
        JSONObject jsonRequest = new JSONObject();

        return jsonRequest.toString();
    }
}
