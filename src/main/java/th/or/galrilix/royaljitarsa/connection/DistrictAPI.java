/*
 * Fetches the districts of one province with a GET request to the member-read service. The
 * province ID is appended straight onto the configured path, with no query parameters and no body.
 * The response text goes unparsed to the listener in onPostExecute, on the UI thread.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

public class DistrictAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * This is a prefix: doInBackground appends provinceID to it for each request.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_AMPHUR;
    private String provinceID="";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private DistrictAPIListener mListener;

    public final void setListener(DistrictAPIListener listener) {
        this.mListener = listener;
    }

    /**
     * Call this before execute(), because doInBackground reads the field when it builds the URL.
     */
    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onDistrictAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "url: " + url+provinceID);
        // The ID is joined to the URL with no separator or encoding. For example, provinceID "10"
        // requests url + "10", and the default "" requests the bare prefix.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url+provinceID)
                .get()
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // A 2xx reply becomes the result. A non-2xx reply is only logged and an IOException is
            // ignored, so either one leaves result as "".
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
            mListener.onDistrictAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    public interface DistrictAPIListener {
        void onDistrictAPIPreExecuteConcluded();
        void onDistrictAPIPostExecuteConcluded(String result);
    }
}
