/*
 * Asks the server for a member's notification count by posting their member id, token and email as
 * a multipart form, and passes the raw reply to a listener. The setters must be called before
 * execute(), because doInBackground reads the fields on a worker thread. The UI-thread callbacks
 * bracket the work: onPreExecute builds the client and signals the start, and onPostExecute
 * delivers the body, or an empty string on a non-2xx status or IOException.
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

public class NotificationCountAPI extends AsyncTask<String, Void, String>{

    private String TAG = this.getClass().getSimpleName();
    /**
     * Built once from DOMAIN, MEMBER_READ, VERSION and URL_NOTIFICATION_COUNT.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_NOTIFICATION_COUNT;
    private OkHttpClient okHttpClient;
    private NotificationCountAPIListener mListener;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Unset fields are posted as empty strings rather than left out.
     */
    private String memberID = "";
    private String email = "";
    private String token = "";

    public interface NotificationCountAPIListener {
        void onNotificationCountAPIPreExecuteConcluded();
        void onNotificationCountAPIPostExecuteConcluded(String result);
    }

    /**
     * Without a listener the callbacks are skipped and the count reply is discarded.
     */
    public final void setListener(NotificationCountAPIListener listener) {
        mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        // This must happen before doInBackground, which AsyncTask always runs after onPreExecute.
        okHttpClient = new OkHttpClient();
        Log.d(TAG,"onPostExecute");
        if(mListener != null) {
            mListener.onNotificationCountAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... strings) {

        Log.d(TAG,"member_id: "+memberID);
        Log.d(TAG,"email: "+email);

        // Remains empty on a non-2xx status or a caught IOException, so callers must handle ""
        // before parsing.
        String result = "";

        // The parts are sent in the order member_id, token, email.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .build();
        Log.d(TAG,"url: "+url);
        Request request = new Request.Builder().header("Authorization",MyConfiguration.AUTHORIZE).url(url).post(body).build();

        try {
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the full body and closes it. The failure branch consumes the body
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
     * Nothing calls publishProgress here, so this hook has no work.
     */
    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(String jsonString) {
        Log.d(TAG,"onPostExecute: "+jsonString);
        if(mListener != null) {
            mListener.onNotificationCountAPIPostExecuteConcluded(jsonString);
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
