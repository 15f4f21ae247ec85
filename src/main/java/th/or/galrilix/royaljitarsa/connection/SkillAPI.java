/*
 * Fetches the skill catalogue with a multipart POST on a background thread. The caller sets the
 * listener, member ID and token, then calls execute(). onPreExecute builds the client and notifies
 * the listener, doInBackground posts the two fields and returns the reply text, and onPostExecute
 * hands that text to the listener on the UI thread.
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
 * Fetches the skill catalogue (id, code, level, desc, type) that the member picks from.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class SkillAPI extends AsyncTask<String, Void, String> {
    private String TAG = this.getClass().getSimpleName();
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_READ+MyConfiguration.VERSION+MyConfiguration.URL_SKILL;
    private String memberID = "";
    private String token = "";
    private OkHttpClient okHttpClient;
    private SkillAPIListener mListener;

    public final void setListener(SkillAPIListener listener) {
        this.mListener = listener;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onSkillAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        // Unlike the province and tambon lookups, which are GETs with no body, this read posts
        // member_id and token as form parts.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .build();
        Log.d(TAG, "url: " + url);
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks until the reply arrives. On IOException result stays "", so the
            // listener sees the same "" as for a non-2xx reply.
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
        // Runs on the UI thread with the value doInBackground returned, so the listener may update
        // views directly.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onSkillAPIPostExecuteConcluded(result);
        }
    }

    public interface SkillAPIListener {
        void onSkillAPIPreExecuteConcluded();
        void onSkillAPIPostExecuteConcluded(String result);
    }
}
