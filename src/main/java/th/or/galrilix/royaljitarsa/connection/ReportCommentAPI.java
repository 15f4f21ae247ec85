/*
 * Posts member_id, token and email as a multipart form to a URL built from configuration, with an
 * Authorization header, and gives the raw reply text to a listener. onPreExecute creates the
 * client and fires the pre-execute callback on the UI thread. doInBackground then builds and sends
 * the form on a worker thread, and onPostExecute passes the result back on the UI thread. The
 * setters must run before execute, because the form is read from the fields only in the background
 * step.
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

public class ReportCommentAPI extends AsyncTask<String, Void, String> {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;
    private ReportCommentAPIListener mListener;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Built once per instance by joining four configuration constants in this order; changing the
     * order changes the path that is requested.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.SOCIAL_WRITE + MyConfiguration.VERSION + MyConfiguration.URL_USER_REPORT_COMMENT;
    /**
     * Defaults to "", so a field the caller never sets is still posted as an empty form part.
     */
    private String memberID = "";
    private String token = "";
    private String email = "";

    public interface ReportCommentAPIListener {
        void onReportCommentAPIPreExecuteConcluded();

        void onReportCommentAPIPostExecuteConcluded(String result);
    }

    public final void setListener(ReportCommentAPIListener myListener) {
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
        // Created here rather than in doInBackground, so the background step depends on
        // onPreExecute having run first, which execute guarantees.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");

        if (mListener != null) {
            mListener.onReportCommentAPIPreExecuteConcluded();
        }
    }
    /* Background - Call URL API*/

    @Override
    protected String doInBackground(String... params) {
        // Returned as "" when the status is not successful or an IOException is thrown, so the
        // listener cannot tell a failure from an empty reply.
        String output = "";

        // Set Request parameter
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .build();

        Log.d(TAG, "url: " + url);
        // The Authorization value comes from one configuration constant and is the only header
        // this request adds.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(formBody)
                .build();

        try {
            // Blocks the worker thread until the reply arrives.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                output = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + output);

            } else {
                // The error body is read only so it can be logged; output stays empty.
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
            // Runs on the UI thread. With no listener set, the result is only logged.
            mListener.onReportCommentAPIPostExecuteConcluded(output);
        }
    }

    private String setParameter() {
        JSONObject jsonRequest = new JSONObject();

        return jsonRequest.toString();
    }
}
