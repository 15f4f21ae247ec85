/*
 * Collects the rest of a registration (email, phone, password and department) on top of the
 * identity values passed in through the launching Intent, then hands everything to OTPComfirm.
 * onCreate reads the extras, binds the views, shows the passed identity values and starts an
 * OrganizationAPI request. That request's result is appended to two parallel department lists
 * behind the spinner. Tapping save runs ValidateInput first; only when it passes and the phone
 * prefix is accepted is ValidateDuplicateEmailAPI called, and a status of 200 from it forwards all
 * values to OTPComfirm and closes this screen.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.connection.OrganizationAPI;
import th.or.galrilix.royaljitarsa.connection.ValidateDuplicateEmailAPI;
import th.or.galrilix.royaljitarsa.utils.MD5;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class JitarsaData extends AppCompatActivity {
    private String TAG = JitarsaData.class.getSimpleName();

    private ProgressBar progressBar;
    private EditText inputCitizenID, inputLaserCode, inputFirstname, inputLastname, inputEmail, inputTel, inputPassword, inputConfirmPassword;
    private Spinner inputOrganization;
    private RelativeLayout layoutOrganization;
    private TextView btnSave, btnCancel;
    private ImageView imgDropOrganization;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> departmentIDList;
    private ArrayList<String> departmentNameList;
    private MD5 md5;
    /**
     * Holds the reason the last ValidateInput call failed, which the save handler shows in an
     * alert; being static, the text is shared by every instance of the activity.
     */
    static String messageWarning = "";

    //API
    private OrganizationAPI organizationAPI;
    private ValidateDuplicateEmailAPI validateDuplicateEmailAPI;

    //INPUT
    private Bundle extras;
    /**
     * Identity values taken from the launching Intent; they are not edited here and are only shown
     * and passed on to OTPComfirm.
     */
    private String identificationID = "";
    private String laserCode = "";
    private String firstname = "";
    private String lastname = "";
    private String birthdate = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jitarsa_data);

        // initValue must run before initUI, because initUI builds the adapter over
        // departmentNameList, which initValue creates, and setUI shows the values that initValue
        // reads.
        initValue();
        initUI();
        setUI();
        setListener();

        // The department list loads asynchronously, so until its callback runs the spinner offers
        // only the prompt row.
        connectOrganizationAPI();

    }

    private void initValue() {
        // Each key below is read with Bundle.getString, so a key missing from the extras leaves
        // that field null.
        extras = getIntent().getExtras();
        identificationID = extras.getString("identificationID");
        laserCode = extras.getString("laserCode");
        firstname = extras.getString("firstname");
        lastname = extras.getString("lastname");
        birthdate = extras.getString("birthdate");

        departmentIDList = new ArrayList<>();
        departmentNameList = new ArrayList<>();
        // Index 0 of both lists is a prompt row with ID "0", there even when the department list
        // fails to load. This keeps departmentIDList and departmentNameList parallel, so a spinner
        // position picks the same entry in each.
        departmentIDList.add("0");
        departmentNameList.add(getText(R.string.dropdown_txt_department).toString());
    }

    private void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        inputCitizenID = (EditText) findViewById(R.id.inputCitizenID);
        inputLaserCode = (EditText) findViewById(R.id.inputLaserCode);
        inputFirstname = (EditText) findViewById(R.id.inputFirstname);
        inputLastname = (EditText) findViewById(R.id.inputLastname);
        layoutOrganization = (RelativeLayout) findViewById(R.id.layoutOrganization);
        inputOrganization = (Spinner) findViewById(R.id.inputOrganization);
        imgDropOrganization = (ImageView) findViewById(R.id.imgDropOrganization);
        // The adapter wraps departmentNameList itself, so later additions to that list followed by
        // notifyDataSetChanged are what refresh the spinner.
        adapter = new ArrayAdapter<>(JitarsaData.this, R.layout.spinner_array_list_item, departmentNameList);
        inputEmail = (EditText) findViewById(R.id.inputEmail);
        inputTel = (EditText) findViewById(R.id.inputTel);
        inputPassword = (EditText) findViewById(R.id.inputPassword);
        inputConfirmPassword = (EditText) findViewById(R.id.inputConfirmPassword);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnCancel = (TextView) findViewById(R.id.btnCancel);

        inputOrganization.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        inputOrganization.invalidate();
    }

    private void setUI() {
        inputCitizenID.setText(identificationID);
        inputLaserCode.setText(laserCode);
        inputFirstname.setText(firstname);
        inputLastname.setText(lastname);
    }

    private void setListener() {
        inputOrganization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d(TAG, "inputDepartment.setOnItemSelected: " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
        // Validation runs before any network call; on failure the alert shows whatever message
        // ValidateInput just stored in messageWarning.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ValidateInput()){
                    connectValidateDuplicateEmailAPI();
                }else{
                    Utils.showAlertMessage(JitarsaData.this,messageWarning,null);
                };
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks the fields in a fixed order and returns at the first failure, so only one message is
     * set per call; for example an empty email with an empty phone reports only the email. The
     * department spinner is not checked here, so the prompt row with ID "0" can be passed on to
     * OTPComfirm.
     */
    public boolean ValidateInput(){
        if (inputEmail.getText().toString().equals("")) {
            messageWarning= "กรุณากรอกอีเมล์";
            return false;
        } else if (!Utils.validateEmail(inputEmail.getText().toString())) {
            // check email format
            messageWarning= "กรุณากรอกอีเมล์ให้ถูกต้องตามรูปแบบ xxx@xxx.xxx";
            return false;
        } else if (inputTel.getText().toString().equals("")) {
            messageWarning= "กรุณากรอกเบอร์โทรศัพท์";
            return false;
        } else if (!Utils.validPhone(inputTel.getText().toString())) {
            // check phone format
            messageWarning= "กรุณากรอกเบอร์โทรศัพท์ให้ถูกต้องตามรูปแบบ 0xxxxxxxxx";
            return false;
        }  else if (inputPassword.getText().toString().equals("")) {
            messageWarning= "กรุณาตั้งรหัสผ่าน";
            return false;
        } else if (inputPassword.getText().toString().length() < 8) {
            messageWarning= "ตั้ง password อย่างน้อย 8 ตัวอักษร";
            return false;
        } else if (inputConfirmPassword.getText().toString().equals("")) {
            messageWarning= "กรุณากรอก confirm password";
            return false;
        } else if (!inputConfirmPassword.getText().toString().equals(inputPassword.getText().toString())) {
            messageWarning= "กรุณากรอก confirm password ให้ตรงกลับ password";
            return false;
        } else {
            return true;
        }
    }

    private void connectOrganizationAPI() {
        organizationAPI = new OrganizationAPI();
        organizationAPI.setListener(new OrganizationAPI.OrganizationAPIListener() {
            @Override
            public void onOrganizationAPIPreExecuteConcluded() {
            }

            @Override
            public void onOrganizationAPIPostExecuteConcluded(String result) {
                callbackOrganizationAPI(result);
            }
        });
        organizationAPI.execute("");
    }

    /**
     * Expects an object with status, message and a data array. On status 200 each item's id and
     * department_name are appended to both lists at the same index after the prompt row, so
     * spinner position i maps to departmentIDList.get(i). Any other status shows the server
     * message as a toast. A parse error is only logged, leaving the prompt row alone.
     */
    private void callbackOrganizationAPI(String result) {
        Log.d(TAG, "Department: " + result);
        try {
            JSONObject reader = new JSONObject(result);
            int status                      = reader.optInt("status");
            String message                  = reader.optString("message");

            if(status == 200){
                // Fill the department spinner
                JSONArray dataArr = reader.optJSONArray("data");
                for (int i = 0; i < dataArr.length(); i++) {
                    departmentIDList.add(dataArr.optJSONObject(i).optString("id"));
                    departmentNameList.add(dataArr.optJSONObject(i).optString("department_name"));
                }
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(JitarsaData.this, message, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // WS DUPLICATE
    private void connectValidateDuplicateEmailAPI(){
        // Only a phone number with an accepted prefix leads to a request; otherwise a toast is
        // shown and nothing is sent.
        if(isPhoneInThailand(inputTel.getText().toString())){
            validateDuplicateEmailAPI = new ValidateDuplicateEmailAPI();
            validateDuplicateEmailAPI.setEmail(inputEmail.getText().toString());
            // The request gets the converted form, e.g. "0812345678" becomes "66812345678", while
            // OTPComfirm later receives the phone exactly as typed.
            validateDuplicateEmailAPI.setMobilePhone(convertPhone(inputTel.getText().toString()));
            validateDuplicateEmailAPI.setListener(new ValidateDuplicateEmailAPI.ValidateDuplicateEmailAPIListener() {
                @Override
                public void onValidateDuplicateEmailAPIPreExecuteConcluded() {
                    // The progress bar is shown while the request runs and hidden in the post
                    // callback before the result is handled.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onValidateDuplicateEmailAPIPostExecuteConcluded(String result) {
                    progressBar.setVisibility(View.GONE);
                    callbackValidateDuplicateEmailAPI(result);
                }
            });
            validateDuplicateEmailAPI.execute("");
        }else{ // is not phone number Thailand
            Toast.makeText(getApplicationContext(), getText(R.string.jitarsa_data_alert_phone_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On status 200 every collected value goes to OTPComfirm, and finish() removes this screen so
     * going back from OTPComfirm does not return here. Any other status shows the server message.
     * A parse error is only logged, and the progress bar has already been hidden by then.
     */
    private void callbackValidateDuplicateEmailAPI(String result) {
        try {
            JSONObject reader = new JSONObject(result);
            int status = reader.optInt("status");
            String message = reader.optString("message");

            if (status == 200) {
                Intent i = new Intent(getApplicationContext(), OTPComfirm.class);
                i.putExtra("identificationID", identificationID);
                i.putExtra("laserCode", laserCode);
                i.putExtra("firstname", firstname);
                i.putExtra("lastname", lastname);
                // The selected spinner position indexes both parallel lists, so the ID and the
                // name always come from the same department entry.
                i.putExtra("organizationID", "" + departmentIDList.get(inputOrganization.getSelectedItemPosition()));
                i.putExtra("organizationName", "" + departmentNameList.get(inputOrganization.getSelectedItemPosition()));
                i.putExtra("email", inputEmail.getText().toString());
                i.putExtra("phone", inputTel.getText().toString());
                i.putExtra("password", inputPassword.getText().toString());
                i.putExtra("birthdate", birthdate);
                startActivity(i);
                finish();
            } else
                Toast.makeText(JitarsaData.this, message, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Replaces only a leading "0" with "66"; any other value is returned unchanged, so
     * "66812345678" stays as it is.
     */
    private String convertPhone(String value)
    {
        if(value.startsWith("0")){
            value = "66" + value.substring(1,value.length());
        }
        return value;
    }

    /**
     * Accepts values starting with 06, 08 or 09, or with 666, 668 or 669, the same digits after a
     * leading 66. For example "0812345678" passes and "0212345678" fails. Only the prefix is
     * checked here, not the length.
     */
    private boolean isPhoneInThailand(String value){
        boolean flag ;
        if(value.startsWith("666") || value.startsWith("668")
                || value.startsWith("669") || value.startsWith("06") || value.startsWith("08") || value.startsWith("09"))
            flag = true;
        else
            flag = false;
        return flag;
    }
}
