/*
 * Posts an OTP and its reference code as a multipart form to a verify endpoint on a background
 * thread, then returns the raw reply to a listener. Callers set the listener, otp and otpRef
 * before execute. onPreExecute builds the client and signals the listener, doInBackground performs
 * the blocking POST, and onPostExecute hands back the body on the UI thread. Non-2xx replies and
 * IOExceptions both come back as an empty string.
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

public class VerifyOTPAPI extends AsyncTask<String, Void, String> {

    private String TAG = this.getClass().getSimpleName();
    public  static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private VerifyOTPAPIListener mListener;
    private OkHttpClient okHttpClient;

    /**
     * Unlike the Jitarsa verification, this path is built with the MEMBER_READ segment.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_VERIFY_OTP;

    // Property
    private String otp = "";
    /**
     * Sent as "otp_ref"; it pairs the code with the OTP request it answers.
     */
    private String otpRef = "";

    public final void setListener(VerifyOTPAPIListener listener) {
        this.mListener = listener;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setOtpRef(String otpRef) {
        this.otpRef = otpRef;
    }

    @Override
    protected void onPreExecute() {
        // Must exist before doInBackground; AsyncTask runs this first on the UI thread.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");
        if(mListener != null) {
            mListener.onVerifyOTPAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        String res = "";

        // Only two parts are sent; no member ID or token accompanies the OTP.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("otp", otp)
                .addFormDataPart("otp_ref", otpRef)
                .build();

        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Any status outside 200–299 falls to the else branch and leaves res empty.
            if (response.isSuccessful()) {
                res = response.body().string();

                Log.d(TAG,"response.isSuccessful(): "+res);
            } else {
                // The failure body is only logged; callers get "".
                Log.d(TAG,"response.Fail: "+response.body().string());
            }
        } catch (IOException ex) {

        }

        // Either the full 2xx body or "" on any failure.
        return res;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: "+result);
        if(mListener != null) {
            mListener.onVerifyOTPAPIPostExecuteConcluded(result);
        }
    }

    private String setParameter(){
        JSONObject jsonObject = new JSONObject();

        return  jsonObject.toString();
    }

    /**
     * The pre callback fires before the network call; the post callback gets the body, or "" when
     * the call failed.
     */
    public  interface  VerifyOTPAPIListener {
        public void onVerifyOTPAPIPreExecuteConcluded ();
        public void onVerifyOTPAPIPostExecuteConcluded (String result);
    }
}
