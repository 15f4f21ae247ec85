/*
 * Sends a project query to the server as one JSON object and passes the raw reply text to a
 * listener, driven by the AsyncTask lifecycle. Callers set the filter fields and the listener,
 * then call execute. onPreExecute creates the HTTP client and fires the pre-execute callback on
 * the UI thread. doInBackground then serializes the fields through setParameter and posts them
 * synchronously on a worker thread, and onPostExecute hands the result back on the UI thread. An
 * instance can be executed only once.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

public class ProjectDetailAPI extends AsyncTask<String, Void, String> {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;
    private ProjectDetailAPIListener mListener;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Fixed when the instance is created, by joining two configuration constants directly, so the
     * endpoint cannot be changed per call.
     */
    private String url = MyConfiguration.DOMAIN_V0 + MyConfiguration.URL_PROJECT_DETAIL;
    /**
     * Every filter field starts as an empty string, so a filter the caller never sets is still
     * sent, with an empty value rather than being left out.
     */
    private String userID = "";
    private String categoryID = "";
    private String limit = "";
    private String offset = "";
    private String calendar = "";
    private String date = "";
    private String keyword = "";
    private String province = "";
    private String profileImage = "";
    private String projectID = "";

    public interface ProjectDetailAPIListener {
        void onProjectDetailAPIPreExecuteConcluded();

        void onProjectDetailAPIPostExecuteConcluded(String result);
    }

    public final void setListener(ProjectDetailAPIListener myListener) {
        this.mListener = myListener;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    /* Pre-Execute*/
    @Override
    protected void onPreExecute() {
        // The client is created here, on the UI thread and before doInBackground runs;
        // doInBackground depends on this step having happened first.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");

        if (mListener != null) {
            mListener.onProjectDetailAPIPreExecuteConcluded();
        }
    }
    /* Background - Call URL API*/

    @Override
    protected String doInBackground(String... params) {
        // Stays empty unless the server answers with a success status. The listener therefore
        // receives "" for an HTTP error and also for an IOException, which is caught and dropped.
        String output = "";
        Log.d(TAG, "url: " + url);

        // The fields are read at this point on the worker thread, so every setter must be called
        // before execute. Arguments passed to execute are never read.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            // execute() blocks this worker thread until the whole reply has arrived.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the entire body, and a body can be read only once, so it is
                // stored in output before it is logged.
                output = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + output);

            } else {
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
            mListener.onProjectDetailAPIPostExecuteConcluded(output);
        }
    }

    /**
     * Builds the request JSON with one key per filter. Each key is accumulated only once, so every
     * value stays a plain string rather than turning into an array. For example, if only userID
     * "12" and limit "10" are set, the body carries userID "12" and limit "10", plus empty strings
     * for category_id, offset, calendar, date, province, keyword and project_id. If accumulate
     * throws, the keys added before the failure are kept and still sent.
     */
    private String setParameter() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("userID", userID);
            jsonRequest.accumulate("category_id", categoryID);
            jsonRequest.accumulate("limit", limit);
            jsonRequest.accumulate("offset", offset);
            jsonRequest.accumulate("calendar", calendar);
            jsonRequest.accumulate("date", date);
            jsonRequest.accumulate("province", province);
            jsonRequest.accumulate("keyword", keyword);
            jsonRequest.accumulate("project_id", projectID);
        } catch (Exception e) {
        }
        Log.d(TAG, "Parameter: " + jsonRequest.toString());

        return jsonRequest.toString();
    }
}
