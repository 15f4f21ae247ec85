/*
 * Shows the signed-in user's identity details without allowing edits. onCreate first fills the
 * fields from values stored in AppPreference. It then sends a GetProfileAPI request built from the
 * stored member ID, email, login token and device values. The request's callback overwrites the
 * same fields with the server's data, converting the dates to the Thai year. Nothing on this
 * screen is saved back.
 */
package th.or.galrilix.royaljitarsa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.connection.GetProfileAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class JitarsaDataReadOnly extends AppCompatActivity {
    private String TAG = JitarsaDataReadOnly.class.getSimpleName();
    private ProgressBar progressBar;
    private EditText inputCitizenID, inputLaserCode, inputFirstname, inputLastname, inputRegisterDate, inputBirthDate;

    private GetProfileAPI getProfileAPI;

    private AppPreference appPreference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jitarsa_data_read_only);

        // setUI needs both the views bound by initUI and the appPreference created by initValue,
        // so both must run before it.
        initUI();
        initValue();
        setUI();
        setListener();

        connectGetProfileAPI();

    }

    private void initValue() {
        appPreference   = new AppPreference(this);
    }

    private void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        inputCitizenID = (EditText) findViewById(R.id.inputCitizenID);
        inputLaserCode = (EditText) findViewById(R.id.inputLaserCode);
        inputFirstname = (EditText) findViewById(R.id.inputFirstname);
        inputLastname = (EditText) findViewById(R.id.inputLastname);
        inputRegisterDate = (EditText) findViewById(R.id.inputRegisterDate);
        inputBirthDate = (EditText) findViewById(R.id.inputBirthDate);

    }

    private void setUI() {
        // These stored values stay on screen only until readUserProfile replaces them with the
        // server response.
        inputCitizenID.setText(appPreference.getIdentificationCard());
        inputLaserCode.setText(appPreference.getLaserCode());
        // The full name is split on single spaces, giving the first name from the first word and
        // the last name from the second. A name with no space makes index 1 throw, which is caught
        // and leaves the last name empty, and any words after the second are dropped.
        inputFirstname.setText(appPreference.getFullname().split(" ")[0]);
        try{
            inputLastname.setText(appPreference.getFullname().split(" ")[1]);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        inputRegisterDate.setText(appPreference.getBirthDate());
        inputBirthDate.setText(appPreference.getBirthDate());
    }

    private void setListener() {

    }

    /*
    GET PROFILE
     */
    private void connectGetProfileAPI() {
        getProfileAPI = new GetProfileAPI();
        getProfileAPI.setMemberID(appPreference.getUserID());
        getProfileAPI.setEmail(appPreference.getEmail());
        getProfileAPI.setTokenLogin(appPreference.getTokenLogin());
        getProfileAPI.setDeviceUDID(appPreference.getDeviceUDID());
        getProfileAPI.setDeviceToken(appPreference.getDeviceTokenNotification());
        getProfileAPI.setDeviceNotification(appPreference.getDeviceTokenNotification());

        getProfileAPI.setListener(new GetProfileAPI.GetProfileAPIListener() {
            @Override
            public void onGetProfileAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetProfileAPIPostExecuteConcluded(String result) {
                // The progress bar is hidden before parsing, so it is cleared even when the
                // response cannot be read.
                progressBar.setVisibility(View.GONE);
                readUserProfile(result);
            }
        });
        getProfileAPI.execute("");
    }

    /**
     * Requires a "data" object; if it is missing, getJSONObject throws JSONException, which is
     * only logged, so the stored values stay on screen. Fields missing inside data become ""
     * through optString, and is_volunteer is only logged.
     */
    private void readUserProfile(String result) {
        try {
            JSONObject reader = new JSONObject(result);
            JSONObject data = reader.getJSONObject("data");
            String display_name             = data.optString("display_name");
            String identity_card            = data.optString("identity_card");
            String laser_code               = data.optString("laser_code");
            String volunteer_register       = data.optString("volunteer_register");
            String birthday                 = data.optString("birthday");
            String is_volunteer             = data.optString("is_volunteer");

            Log.d(TAG, "is_volunteer 2:" + is_volunteer);

            inputCitizenID.setText(identity_card);
            inputLaserCode.setText(laser_code);
            inputFirstname.setText(display_name.split(" ")[0]);
            try{
                inputLastname.setText(display_name.split(" ")[1]);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            inputRegisterDate.setText(convertToThaiYear(volunteer_register));
            inputBirthDate.setText(convertToThaiYear(birthday));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects at least three dash-separated parts with a numeric year first. Anything after the
     * third part is dropped, and the third part keeps any trailing text such as a time. A missing
     * date ("") stays empty.
     */
    private String convertToThaiYear(String value)
    {
        String output ="" ;
        if (value.isEmpty()) {
            return output;
        }
        String[] newDate = value.split("-");
        // Adds 543 to the year, so "2019-05-01" becomes "2562-05-01"; a non-numeric first part
        // makes parseInt throw NumberFormatException.
        int newYear = Integer.parseInt(newDate[0])+543;
        output = newYear + "-"+newDate[1] + "-" +newDate[2];
        return output;
    }


}
