/*
 * Fetches one friend's profile by posting the member's login details, the friend ID and device
 * details as a multipart form to the member-read endpoint with an Authorization header. The caller
 * sets the listener and every needed field, then calls execute(). onPreExecute creates the client
 * and notifies the listener, doInBackground performs the blocking POST, and onPostExecute passes
 * the reply text, or "" on a network error or non-2xx status, to the listener on the main thread.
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

public class GetFriendProfileAPI extends AsyncTask<String, Void, String>
{
    private String TAG = getClass().getSimpleName();
    private GetFriendProfileAPIListener mListener;
    /**
     * Four constants are joined with no separators added, so each must carry its own slashes. The
     * URL is fixed when the task is constructed.
     */
    private String url = MyConfiguration.DOMAIN + MyConfiguration.MEMBER_READ + MyConfiguration.VERSION + MyConfiguration.URL_GET_FRIEND_PROFILE;
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * These request fields default to "", so a field that is never set goes out as an empty form
     * part, not as a missing one.
     */
    private String memberID = "";
    private String email = "";
    private String tokenLogin = "";
    private String friendID = "";
    private String deviceUDID = "";
    private String deviceNotification = "";
    private String deviceToken = "";
    /**
     * Device type and language have defaults, so callers only need to override them for other
     * values.
     */
    private String deviceType = "android";
    private String deviceLanguage = "th";

    public GetFriendProfileAPI()
    {
    }

    public final void setListener(GetFriendProfileAPIListener listener)
    {
        this.mListener = listener;
    }

    public void setMemberID(String memberID)
    {
        this.memberID = memberID;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setTokenLogin(String tokenLogin)
    {
        this.tokenLogin = tokenLogin;
    }

    /**
     * Identifies the profile being asked for; the caller's own identity comes from memberID, email
     * and tokenLogin.
     */
    public void setFriendID(String friendID)
    {
        this.friendID = friendID;
    }

    public void setDeviceUDID(String deviceUDID)
    {
        this.deviceUDID = deviceUDID;
    }

    public void setDeviceNotification(String deviceNotification)
    {
        this.deviceNotification = deviceNotification;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    public void setDeviceLanguage(String deviceLanguage)
    {
        this.deviceLanguage = deviceLanguage;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
    }

    @Override
    protected void onPreExecute()
    {
        //initial parameter
        okHttpClient = new OkHttpClient();
        // The client is created per task, so each request gets its own OkHttpClient instance.
        Log.d(TAG, "onPostExecute");

        if(mListener != null)
        {
            mListener.onGetFriendProfileAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String strReturn = "";

        // Form-data field names differ from the setter names, for example tokenLogin is sent as
        // "token". Any rename must match what the server reads.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("email", email)
                .addFormDataPart("token", tokenLogin)
                .addFormDataPart("friend_id", friendID)
                .addFormDataPart("device_udid", deviceUDID)
                .addFormDataPart("device_notification", deviceNotification)
                .addFormDataPart("device_token", deviceToken)
                .addFormDataPart("device_type", deviceType)
                .addFormDataPart("device_language", deviceLanguage)
                .build();

        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();

        Response response;
        try {
            // The request blocks here on the worker thread; an IOException skips to the return and
            // yields "".
            response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) { //response code is 2xx
                strReturn = response.body().string();
                Log.d(TAG, "response.isSuccessful(): " + strReturn);

            } else {
                // The status code is not passed on. The listener sees "" for this branch just as
                // for a thrown IOException.
                Log.d(TAG, "response.Fail: " + response.body().string());
            }
        } catch (IOException ioe) {
        }

        return strReturn;

    }

    @Override
    protected void onPostExecute(String result)
    {
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener != null)
        {
            // Runs on the main thread, so the listener may update views with the result directly.
            mListener.onGetFriendProfileAPIPostExecuteConcluded(result);
        }
    }

    private String setParameter()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Puts memberID under the key "userID", for example "7" gives {"userID":"7"}; the form
            // built in doInBackground does not read this result.
            jsonObject.accumulate("userID", memberID);
        }
        catch(Exception e)
        {

        }
        return jsonObject.toString();
    }

    public interface GetFriendProfileAPIListener
    {
        void onGetFriendProfileAPIPreExecuteConcluded();
        void onGetFriendProfileAPIPostExecuteConcluded(String result);
    }
}
