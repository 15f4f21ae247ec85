/*
 * Sends a member's identity and contact details as a multipart form POST to a verify endpoint on a
 * background thread, then hands the raw response body to a listener. Callers set the listener and
 * the string fields, then call execute. onPreExecute creates the HTTP client and notifies the
 * listener. doInBackground builds the form from the fields and runs the call synchronously.
 * onPostExecute delivers the result on the UI thread. A non-2xx status or an IOException yields an
 * empty string, so the listener sees failure as "".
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

public class VerifyJitarsaAPI extends AsyncTask<String, Void, String> {

    /**
     * Resolves to "VerifyJitarsaAPI" and tags every log line this task writes.
     */
    private String TAG = this.getClass().getSimpleName();
    public  static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private VerifyJitarsaAPIListener mListener;
    private OkHttpClient okHttpClient;

    /**
     * Built once per instance from the configuration constants; doInBackground posts here and logs
     * it.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_VERIFY_JITARSA;

    // Property
    private String memberID = "";
    /**
     * Each field starts empty, so one the caller never sets still goes out as an empty form part.
     */
    private String token = "";
    private String email = "";
    private String identityCard = "";
    private String laserCode = "";
    private String firstName = "";
    private String lastName = "";
    private String birthDate = "";
    private String mobile = "";

    public final void setListener(VerifyJitarsaAPIListener listener) {
        this.mListener = listener;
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

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setLaserCode(String laserCode) {
        this.laserCode = laserCode;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    protected void onPreExecute() {
        // A fresh client is made for each task here, on the UI thread, before doInBackground runs;
        // doInBackground depends on it existing.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");
        if(mListener != null) {
            mListener.onVerifyJitarsaAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // Stays empty unless a 2xx response arrives, which is what the listener sees on any
        // failure.
        String res = "";

        // The form keys are what the server reads; note birthDate is sent under "birthday", not
        // "birth_date".
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .addFormDataPart("identity_card", identityCard)
                .addFormDataPart("laser_code", laserCode)
                .addFormDataPart("first_name", firstName)
                .addFormDataPart("last_name", lastName)
                .addFormDataPart("birthday", birthDate)
                .addFormDataPart("mobile", mobile)
                .build();

        Log.d(TAG,"url: "+url);
        // The Authorization header value comes straight from configuration; the member token
        // travels in the form body instead.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks until the reply or an IOException, which is acceptable only because
            // this runs off the UI thread.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and can be called only once per
                // response.
                res = response.body().string();

                Log.d(TAG,"response.isSuccessful(): "+res);
            } else {
                // The error body is logged and dropped, leaving res empty.
                Log.d(TAG,"response.Fail: "+response.body().string());
            }
        } catch (IOException ex) {

        }

        return res;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with whatever doInBackground returned, so listeners may touch
        // views directly.
        Log.d(TAG, "onPostExecute: "+result);
        if(mListener != null) {
            mListener.onVerifyJitarsaAPIPostExecuteConcluded(result);
        }
    }

    private String setParameter(){
        JSONObject jsonObject = new JSONObject();

        return  jsonObject.toString();
    }

    /**
     * The pre callback fires before the request on the UI thread; the post callback gets the
     * response body, or "" when the call failed.
     */
    public  interface  VerifyJitarsaAPIListener {
        public void onVerifyJitarsaAPIPreExecuteConcluded ();
        public void onVerifyJitarsaAPIPostExecuteConcluded (String result);
    }
}
