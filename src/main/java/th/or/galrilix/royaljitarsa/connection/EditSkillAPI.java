/*
 * Sends a member's skills to the server and returns the reply text. The caller sets the member ID,
 * token, skill string and listener, then calls execute(). The form is posted with an Authorization
 * header on a background thread. The response body, or "" on any failure, goes to the listener on
 * the UI thread.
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

public class EditSkillAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    /**
     * The path combines the member-read service with the edit-skill path. The request is still
     * sent as a POST with a form body.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_EDIT_SKILL;
    private String memberID = "";
    private String token = "";
    private String skill = "";
    private OkHttpClient okHttpClient;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private EditSkillAPIListener mListener;

    public final void setListener(EditSkillAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The skill text is forwarded as one form field named "skills", with its format unchanged. A
     * caller that wants several skills must join them into this one string.
     */
    public void setSkill(String skill) {
        this.skill = skill;
    }

    @Override
    protected void onPreExecute() {
        // The client must exist before doInBackground runs. AsyncTask runs onPreExecute first on
        // the UI thread.
        okHttpClient = new OkHttpClient();
        Log.d(TAG, "onPostExecute");
        if (mListener!=null) {
            mListener.onEditSkillAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        Log.d(TAG, "member_id: " + memberID);
        Log.d(TAG, "skills: " + skill);
        // The body is multipart form data. The JSON media type declared above is not used for this
        // request.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("skills", skill)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // Only a 2xx response body reaches the caller. Otherwise result stays "", and the
            // listener has to treat an empty string as failure.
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
            mListener.onEditSkillAPIPostExecuteConcluded(result);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    private String setParameter() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    public interface EditSkillAPIListener {
        void onEditSkillAPIPreExecuteConcluded();
        void onEditSkillAPIPostExecuteConcluded(String result);
    }
}
