/*
 * Posts a member's edited profile to the member-write endpoint as a multipart form and hands the
 * raw reply to a listener. The caller fills the fields through the setters, sets the listener,
 * then calls execute. onPreExecute builds the client and signals the listener on the UI thread,
 * doInBackground sends the request on a worker thread, and onPostExecute passes the result string
 * back on the UI thread. The fields are read only in doInBackground, so every setter must be
 * called before execute, and the arguments given to execute are never read.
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
 * Saves the edited profile. district_id is the amphur and sub_district_id the tambon;
 * organization_id is the department id.
 * Sent as a multipart form; unset fields go out as empty strings. Use a new instance per request.
 */
public class UpdateProfileAPI extends AsyncTask<String, Void, String> {
    /**
     * Tag for Log.d, taken from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getSimpleName();
    /**
     * Full endpoint, joined from four configuration values in this order with nothing added
     * between them.
     */
    private String url = MyConfiguration.DOMAIN+MyConfiguration.MEMBER_WRITE+MyConfiguration.VERSION+MyConfiguration.URL_UPDATE_PROFILE;
    private String memberID = "";
    private String token = "";
    private String email = "";
    private String identificationCard = "";
    private String laserCode = "";
    private String fullName = "";
    private String displayName = "";
    private String birthDate = "";
    private String phoneNumber = "";
    private String provinceID = "";
    private String provinceName = "";
    private String districtID = "";
    private String districtName = "";
    private String subDistrictID = "";
    private String subDistrictName = "";
    /**
     * Goes out under the organization_id key, so it carries an id, not a name.
     */
    private String organization = "";
    /**
     * Created in onPreExecute rather than here; doInBackground relies on that step having run
     * first.
     */
    private OkHttpClient okHttpClient;
    /**
     * Optional: both callbacks check it for null, so a task with no listener still runs and its
     * result is only logged.
     */
    private UpdateProfileAPIListener mListener;

    public final void setListener(UpdateProfileAPIListener listener) {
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

    public void setIdentificationCard(String identificationCard) {
        this.identificationCard = identificationCard;
    }

    public void setLaserCode(String laserCode) {
        this.laserCode = laserCode;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setDistrictID(String districtID) {
        this.districtID = districtID;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setSubDistrictID(String subDistrictID) {
        this.subDistrictID = subDistrictID;
    }

    public void setSubDistrictName(String subDistrictName) {
        this.subDistrictName = subDistrictName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    @Override
    protected void onPreExecute() {
        // AsyncTask always runs onPreExecute on the UI thread before doInBackground, so the client
        // exists by the time the request is sent.
        okHttpClient = new OkHttpClient();
        if (mListener!=null) {
            mListener.onUpdateProfileAPIPreExecuteConcluded();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays "" unless the body of a 2xx reply is read below.
        String result = "";
        // Each part is a plain text field with no filename. The keys are what the server reads, so
        // renaming a Java field changes nothing on the wire, but renaming a key does.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", memberID)
                .addFormDataPart("token", token)
                .addFormDataPart("email", email)
                .addFormDataPart("identity_card", identificationCard)
                .addFormDataPart("laser_code", laserCode)
                .addFormDataPart("full_name", fullName)
                .addFormDataPart("display_name", displayName)
                .addFormDataPart("birthday", birthDate)
                .addFormDataPart("phone_number", phoneNumber)
                .addFormDataPart("province_id", provinceID)
                .addFormDataPart("province_name", provinceName)
                .addFormDataPart("district_id", districtID)
                .addFormDataPart("district_name", districtName)
                .addFormDataPart("sub_district_id", subDistrictID)
                .addFormDataPart("sub_district_name", subDistrictName)
                .addFormDataPart("organization_id", organization)
                .build();
        Log.d(TAG, "url: " + url);
        // The Authorization header is one fixed app-wide value; the member is identified by
        // member_id and token in the body instead.
        Request request = new Request.Builder()
                .header("Authorization", MyConfiguration.AUTHORIZE)
                .url(url)
                .post(body)
                .build();
        try {
            // execute() blocks until the reply arrives, which is allowed here because
            // doInBackground runs on a worker thread.
            Response response = okHttpClient.newCall(request).execute();
            // isSuccessful covers codes 200 to 299. Any other code only logs its body, and the
            // result stays empty.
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
        // Runs on the UI thread, so the listener may touch views directly.
        Log.d(TAG, "onPostExecute: " + result);
        if (mListener!=null) {
            mListener.onUpdateProfileAPIPostExecuteConcluded(result);
        }
    }

    /**
     * Both callbacks arrive on the UI thread: the first before the request starts, the second with
     * the reply text or "".
     */
    public interface UpdateProfileAPIListener {
        void onUpdateProfileAPIPreExecuteConcluded();
        void onUpdateProfileAPIPostExecuteConcluded(String result);
    }
}
