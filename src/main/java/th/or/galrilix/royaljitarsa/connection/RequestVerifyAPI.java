/*
 * Sends identity details (card number, laser code, first and last name, birth date) as a multipart
 * form POST with an Authorization header, and passes the raw reply text to a listener. Callers set
 * the five fields and the listener, then call execute. onPreExecute creates the OkHttp client and
 * fires the pre-execute callback on the UI thread. doInBackground builds the form from the fields
 * and posts it synchronously, and onPostExecute delivers the text on the UI thread. A non-success
 * status or an IOException leaves the result as an empty string.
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

public class RequestVerifyAPI extends AsyncTask<String, Void, String> {

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient okHttpClient;
    private RequestVerifyAPIListener mListener;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Fixed at construction by joining four configuration constants in this order.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_REQUSET_VERIFY;
    /**
     * All five fields default to "", so any field that is not set is sent as an empty form part.
     */
    private String identityCard = "";
    private String laserCode = "";
    private String firstName = "";
    private String lastName = "";
    /**
     * Posted under the part name birthday, not birthDate; the other part names are the snake_case
     * forms of their fields.
     */
    private String birthDate = "";

    public interface RequestVerifyAPIListener {
        void onRequestVerifyAPIPreExecuteConcluded();

        void onRequestVerifyAPIPostExecuteConcluded(String result);
    }

    public final void setListener(RequestVerifyAPIListener myListener) {
        this.mListener = myListener;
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

    /* Pre-Execute*/
    @Override
    protected void onPreExecute() {
        // Created here on the UI thread; doInBackground uses it without a check, so the task must
        // be started through execute.
        okHttpClient = new OkHttpClient();

        Log.d(TAG, "onPostExecute");

        if (mListener != null) {
            mListener.onRequestVerifyAPIPreExecuteConcluded();
        }
    }
    /* Background - Call URL API*/

    @Override
    protected String doInBackground(String... params) {
        // Remains "" unless the reply status is successful.
        String output = "";

        // Set Request parameter
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("identity_card", identityCard)
                .addFormDataPart("laser_code", laserCode)
                .addFormDataPart("first_name", firstName)
                .addFormDataPart("last_name", lastName)
                .addFormDataPart("birthday", birthDate)
                .build();

        Log.d(TAG, "url: " + url);
        // The Authorization value comes from one configuration constant, and the same value is
        // used for every request.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(formBody)
                .build();

        try {
            // Synchronous call on the worker thread; it returns once the reply has arrived.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                output = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + output);

            } else {
                // The error body is read only for the log, and output stays empty.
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
            // Runs on the UI thread. Without a listener, the result is only logged.
            mListener.onRequestVerifyAPIPostExecuteConcluded(output);
        }
    }

    private String setParameter() {
        JSONObject jsonRequest = new JSONObject();

        return jsonRequest.toString();
    }
}
