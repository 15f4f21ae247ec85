/*
 * Requests a page of department records for a member by posting the member id, token, offset and
 * limit as a multipart form, and passes the raw reply to a listener. The caller sets the fields
 * and the listener, then calls execute(). onPreExecute on the UI thread builds the client and
 * fires the start callback. The worker thread posts to the department endpoint, and onPostExecute
 * hands back the body, or "" on any failure.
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

public class OrganizationAPI extends AsyncTask<String, Void, String>{

    private String TAG = this.getClass().getSimpleName();
    /**
     * Built from DOMAIN, MEMBER_READ, VERSION and URL_GET_DEPARTMENT when the task is created.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_GET_DEPARTMENT;
    private OkHttpClient okHttpClient;
    private OrganizationAPIListener mListener;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String memberID = "";
    private String token = "";
    /**
     * Unlike the other fields, paging has non-empty defaults. Without setOffset or setLimit, the
     * form carries offset "0" and limit "100", so a second page of 100 needs setOffset("100").
     */
    private String offset = "0";
    private String limit = "100";

    public interface OrganizationAPIListener {
        void onOrganizationAPIPreExecuteConcluded();
        void onOrganizationAPIPostExecuteConcluded(String result);
    }

    /**
     * Set before execute(). Both callbacks are skipped if this is null.
     */
    public final void setListener(OrganizationAPIListener listener) {
        mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    @Override
    protected void onPreExecute() {
        // The client must exist before doInBackground, and AsyncTask calls this method first.
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null) {
            mListener.onOrganizationAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        Log.d(TAG,"member_id: "+memberID);
        Log.d(TAG,"offset: "+offset);
        Log.d(TAG,"limit: "+limit);



        // Remains empty on a non-2xx status or an IOException, so the listener cannot tell the two
        // apart.
        String result = "";

        // The parts are sent as member_id, token, offset, limit. offset and limit go as strings
        // exactly as set.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("offset", offset)
                .addFormDataPart("limit", limit)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder().header("Authorization",MyConfiguration.AUTHORIZE).url(url).post(body).build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() buffers the full body and closes it. The else branch reads the body
                // only to log it.
                result = response.body().string();
                Log.d(TAG, "response.isSuccessful(): "+result);
            } else {
                Log.d(TAG, "response.Fail: "+response.body().string());
            }
        } catch (IOException e) {}

        return result;
    }

    /**
     * No progress is reported, so this override does nothing.
     */
    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String jsonString) {
        Log.d(TAG,"onPostExecute: "+jsonString);
        if(mListener != null) {
            mListener.onOrganizationAPIPostExecuteConcluded(jsonString);
        }
    }

    /**
     * Returns the text of an empty JSON object, "{}".
     */
    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }
}
