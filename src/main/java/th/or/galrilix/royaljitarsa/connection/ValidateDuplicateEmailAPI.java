/*
 * Sends an email and a mobile number to the member-read duplicate check and returns the server's
 * reply text to a listener. Set the email, the phone and the listener, then call execute. The
 * client is built in onPreExecute on the UI thread, the POST runs in doInBackground, and
 * onPostExecute hands back the reply text. That text is "" for a non-2xx code or a network error.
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
 * Asks whether the email or the mobile phone (66 form) already belongs to a member. Status 200
 * means neither does.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class ValidateDuplicateEmailAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Built from the read path, while the profile update in UpdateProfileAPI uses the write path.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_VALIDATE_DUPLICATE_EMAIL;
    private String email = "";
    /**
     * Sent as mobile_phone exactly as set; no conversion to the 66 form is done here.
     */
    private String mobilePhone = "";
    private OkHttpClient okHttpClient;
    private ValidateDuplicateEmailAPIListener mListener;

    public final void setListener(ValidateDuplicateEmailAPIListener listener) {
        this.mListener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onValidateDuplicateEmailAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // Both parts always go out, so a check of the email alone still sends an empty
        // mobile_phone.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("mobile_phone", mobilePhone)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // A 2xx code only means the request was handled. Whether the email or phone is taken
            // is in the status field of the returned text, which the listener parses.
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
            mListener.onValidateDuplicateEmailAPIPostExecuteConcluded(result);
        }
    }

    public interface ValidateDuplicateEmailAPIListener {
        void onValidateDuplicateEmailAPIPreExecuteConcluded();
        void onValidateDuplicateEmailAPIPostExecuteConcluded(String result);
    }
}
