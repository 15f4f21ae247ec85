/*
 * Fetches a page of projects by posting a JSON object to the project list endpoint on a background
 * thread. The caller sets the listener and the filters, then calls execute(). onPreExecute creates
 * the client and notifies the listener. doInBackground turns the fields into JSON through
 * setParameter and posts it, and onPostExecute gives the reply text to the listener on the UI
 * thread. Unlike the multipart calls, the body is one JSON string and the URL is built from
 * DOMAIN_V0.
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

import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Loads one page of projects and news as a JSON body, like ProjectDetailAPI but from the list
 * endpoint: category "0" means every category, and keyword and date ("yyyy-M") narrow the list.
 * No Authorization header is sent. Use a new instance per request.
 */
public class ProjectAPI extends AsyncTask<String, Void, String> {

    /**
     * The declared utf-8 charset is what OkHttp uses to encode the string body, so keywords in
     * Thai or any other script go out as UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;
    private ProjectAPIListener mListener;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Joined from two constants only, with no version segment, unlike the other request classes
     * here.
     */
    private String url = MyConfiguration.DOMAIN_V0 + MyConfiguration.URL_PROJECT;
    private String userID = "";
    private String categoryID = "";
    private String limit = "";
    private String offset = "";
    private String date = "";
    private String keyword = "";
    private String profileImage = "";

    public interface ProjectAPIListener {
        void onProjectAPIPreExecuteConcluded();

        void onProjectAPIPostExecuteConcluded(String result);
    }

    public final void setListener(ProjectAPIListener myListener) {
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Kept as ProjectDetailAPI keeps it; it is not sent.
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener != null) {
            mListener.onProjectAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String output = "";
        Log.d(TAG, "url: " + url);

        // setParameter runs here on the background thread, so it reads the field values as they
        // stand when the task starts running.
        RequestBody body = RequestBody.create(JSON, setParameter());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // An IOException from execute() skips both branches and leaves output at "".
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                output = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + output);
            } else {
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException io) {
        }
        // The body on a 2xx reply, otherwise "".
        return output;
    }

    @Override
    protected void onPostExecute(String output) {
        Log.d(TAG, "onPostExecute: " + output);
        if (mListener != null) {
            mListener.onProjectAPIPostExecuteConcluded(output);
        }
    }

    /**
     * Builds the request body. With categoryID "0", limit "10", offset "0" and nothing else set,
     * it returns {"userID":"","category_id":"0","limit":"10","offset":"0","date":"","keyword":""}.
     * The keys are fixed strings, so renaming a field here does not change what is sent.
     */
    private String setParameter() {
        // Every value is a string; unset fields go out as "".
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("userID", userID);
            jsonRequest.put("category_id", categoryID);
            jsonRequest.put("limit", limit);
            jsonRequest.put("offset", offset);
            jsonRequest.put("date", date);
            jsonRequest.put("keyword", keyword);
        } catch (JSONException e) {
        }
        // If a JSONException is caught, the object keeps whatever keys were put before it, and
        // that partial object is what gets sent.
        Log.d(TAG, "Parameter: " + jsonRequest.toString());
        return jsonRequest.toString();
    }
}
