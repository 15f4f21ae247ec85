/*
 * Fetches the province list with a bodiless GET on a background thread. There are no request
 * fields: the caller sets only the listener and calls execute(). onPreExecute creates the client
 * and notifies the listener, doInBackground sends the request with the Authorization header and
 * returns the reply text, and onPostExecute delivers it on the UI thread.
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
 * Fetches the province list (id, name_th) with a GET request, like DistrictAPI.
 */
public class ProvinceAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_PROVINCE;
    private OkHttpClient okHttpClient;
    private ProvinceAPIListener mListener;

    public final void setListener(ProvinceAPIListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onProvinceAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "url: " + url);
        // get() leaves the request without a body, so apart from the URL, the Authorization header
        // is the only input the server receives.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .get()
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // A network failure throws IOException here, skipping both branches, so the
                // listener gets "".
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
            mListener.onProvinceAPIPostExecuteConcluded(result);
        }
    }

    public interface ProvinceAPIListener {
        void onProvinceAPIPreExecuteConcluded();
        void onProvinceAPIPostExecuteConcluded(String result);
    }
}
