/*
 * Loads the tambons of one amphur with a GET on a background thread. The caller sets the listener
 * and the amphur ID, then calls execute(). onPreExecute builds the client and notifies the
 * listener, doInBackground appends the ID to the URL and returns the reply text, and onPostExecute
 * passes that text on the UI thread.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Fetches the tambons (sub-districts) of one amphur with a GET request. The amphur ID is appended
 * directly to the URL, as in DistrictAPI; the server calls a tambon a district.
 */
public class SubDistrictAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_DISTRICT;
    /**
     * Appended to url exactly as it stands, with no separator added: "12" sends the request to url
     * followed directly by 12, and the default "" sends it to url alone.
     */
    private String districtID = "";
    private OkHttpClient okHttpClient;
    private SubDistrictAPIListener mListener;

    public final void setListener(SubDistrictAPIListener listener) {
        this.mListener = listener;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onSubDistrictAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // The same url+districtID string is logged and requested, so the log shows the exact
        // address called.
        Log.d(TAG, "url: " + url+districtID);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url+districtID)
                .get()
                .build();
        try {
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
            mListener.onSubDistrictAPIPostExecuteConcluded(result);
        }
    }

    public interface SubDistrictAPIListener {
        void onSubDistrictAPIPreExecuteConcluded();
        void onSubDistrictAPIPostExecuteConcluded(String result);
    }
}
