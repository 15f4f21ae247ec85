/*
 * Lets a signed-in user view and then edit their profile, starting from values cached in
 * AppPreference and filling four spinners (department, province, district, subdistrict) from
 * remote lists. onCreate loads departments, and that callback loads provinces. Selecting a
 * province loads its districts, and selecting a district loads its subdistricts. Each spinner is
 * backed by an ID list and a name list that share indexes, with a "0" placeholder at index 0. The
 * button first unlocks the form through statusData; a second press validates and sends
 * UpdateProfileAPI. After a 200 reply the profile is fetched again and written to preferences by
 * readUserProfile, and then the activity finishes.
 */
package th.or.galrilix.royaljitarsa;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.connection.DistrictAPI;
import th.or.galrilix.royaljitarsa.connection.GetProfileAPI;
import th.or.galrilix.royaljitarsa.connection.OrganizationAPI;
import th.or.galrilix.royaljitarsa.connection.ProvinceAPI;
import th.or.galrilix.royaljitarsa.connection.SubDistrictAPI;
import th.or.galrilix.royaljitarsa.connection.UpdateProfileAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitEditText;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Validation;

/**
 * Profile edit screen. Its state lives in instance fields that the setup methods and the API
 * listener callbacks both read and change.
 */
public class EditUserData extends AppCompatActivity {

    private ProgressBar progressBar;
    private SukhumvitTextView txtVerifyTitle;
    private SukhumvitEditText inputUsername, inputLaserCode, inputCitizenID, inputBirthDate, inputName, inputRegistedDate, inputEmail, inputPhone;
    private Spinner inputDepartment, inputProvince, inputDistrict, inputSubdistrict;
    private SukhumvitTextView btnSave;

    private AppPreference appPreference;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Assigned in setListener and passed to each DatePickerDialog that CalendarDropDown opens; the
     * chosen date reaches the birth date field only through this listener.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    private OrganizationAPI organizationAPI;
    private ProvinceAPI provinceAPI;
    private DistrictAPI districtAPI;
    private SubDistrictAPI subDistrictAPI;
    private UpdateProfileAPI updateProfileAPI;

    /**
     * Each adapter wraps the same name list object that the API callbacks later clear and refill,
     * so notifyDataSetChanged is enough to show the new entries.
     */
    private android.widget.ArrayAdapter<String> adapterDepartment;
    private android.widget.ArrayAdapter<String> adapterProvince;
    private android.widget.ArrayAdapter<String> adapterDistrict;
    private android.widget.ArrayAdapter<String> adapterSubDistrict;

    /**
     * ID and name lists are index-aligned: a spinner position selects the name and the ID at the
     * same index, and every rebuild puts the "0" placeholder with its prompt text at index 0
     * first.
     */
    private ArrayList<String> departmentIDList;
    private ArrayList<String> departmentNameList;
    private ArrayList<String> provinceIDList;
    private ArrayList<String> provinceNameList;
    private ArrayList<String> districtIDList;
    private ArrayList<String> districtNameList;
    private ArrayList<String> subDistrictIDList;
    private ArrayList<String> subDistrictNameList;

    private GetProfileAPI getProfileAPI;
    private ImageView imgDropDepartment, imgDropProvince, imgDropDistrict, imgDropSubdistrict;

    private String TAG = EditUserData.class.getSimpleName();
    /**
     * Snapshot of the form taken on the save click; updateProfileConnection sends these fields,
     * not the current view contents.
     */
    private String memberID = "", token = "", email = "", identityCard = "", laserCode ="", fullName = "", displayName = "", birthDate = "", phoneNumber = "";
    private String departmentID = "", departmentName = "", provinceID = "", provinceName = "", districtID = "", districtName = "", subDistrictID = "", subDistrictName = "";
    private boolean visibleImgArrowDown = false;
    private String organizationID = "";
    /**
     * False while the form is read-only and true after the first button press; the four list
     * callbacks restore saved selections only while it is false, so they do not overwrite choices
     * made in edit mode.
     */
    private boolean statusData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_data);
        // Order matters: initValue creates the lists the adapters in initUI wrap, setUI needs
        // those views and adapters, and setListener must come before the first network call so the
        // province selection made in its callback reaches the listener that loads districts.
        initValue();
        initUI();
        setUI();
        setListener();
        connectOrganizationAPI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the cached session and location IDs and gives each list its placeholder, so every
     * spinner has one entry before any reply arrives.
     */
    private void initValue() {
        appPreference = new AppPreference(this);
        token = appPreference.getTokenLogin();
        memberID = appPreference.getUserID();
        email = appPreference.getEmail();
        organizationID =  appPreference.getOrganizationID();
        provinceID = appPreference.getProvinceID();
        districtID = appPreference.getDistrictID();
        subDistrictID = appPreference.getSubDistrictID();

        Log.d(TAG, "organizationID: " + organizationID);
        Log.d(TAG, "provinceID: " + provinceID);
        Log.d(TAG, "districtID: " + districtID);
        Log.d(TAG, "subDistrictID: " + subDistrictID);

        departmentIDList = new ArrayList<String>();
        departmentNameList = new ArrayList<String>();
        provinceIDList = new ArrayList<String>();
        provinceNameList = new ArrayList<String>();
        districtIDList = new ArrayList<String>();
        districtNameList = new ArrayList<String>();
        subDistrictIDList = new ArrayList<String>();
        subDistrictNameList = new ArrayList<String>();

        departmentIDList.add("0");
        departmentNameList.add(getText(R.string.dropdown_txt_department).toString());
        provinceIDList.add("0");
        provinceNameList.add(getText(R.string.dropdown_txt_province).toString());
        districtIDList.add("0");
        districtNameList.add(getText(R.string.dropdown_txt_district).toString());
        subDistrictIDList.add("0");
        subDistrictNameList.add(getText(R.string.dropdown_txt_subdistrict).toString());
    }

    private void initUI() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtVerifyTitle = (SukhumvitTextView) findViewById(R.id.txtVerifyTitle);
        inputUsername = (SukhumvitEditText) findViewById(R.id.inputUsername);
        inputLaserCode = (SukhumvitEditText) findViewById(R.id.inputLaserCode);
        inputCitizenID = (SukhumvitEditText) findViewById(R.id.inputCitizenID);
        inputBirthDate = (SukhumvitEditText) findViewById(R.id.inputBirthDate);
        imgDropDepartment = (ImageView) findViewById(R.id.imgDropDepartment);
        imgDropProvince = (ImageView) findViewById(R.id.imgDropProvince);
        imgDropDistrict = (ImageView) findViewById(R.id.imgDropDistrict);
        imgDropSubdistrict = (ImageView) findViewById(R.id.imgDropSubdistrict);
        inputName = (SukhumvitEditText) findViewById(R.id.inputName);
        inputDepartment = (Spinner) findViewById(R.id.inputDepartment);
        inputProvince = (Spinner) findViewById(R.id.inputProvince);
        inputDistrict = (Spinner) findViewById(R.id.inputDistrict);
        inputSubdistrict = (Spinner) findViewById(R.id.inputSubdistrict);
        inputRegistedDate = (SukhumvitEditText) findViewById(R.id.inputRegistedDate);
        inputEmail = (SukhumvitEditText) findViewById(R.id.inputEmail);
        inputPhone = (SukhumvitEditText) findViewById(R.id.inputPhone);
        btnSave = (SukhumvitTextView) findViewById(R.id.btnSave);

        // Spinner rows use the app's spinner_array_list_item layout; the backing lists at this
        // point hold only their placeholders.
        adapterDepartment = new android.widget.ArrayAdapter<String>(this, R.layout.spinner_array_list_item, departmentNameList);
        adapterProvince = new android.widget.ArrayAdapter<String>(this, R.layout.spinner_array_list_item, provinceNameList);
        adapterDistrict = new android.widget.ArrayAdapter<String>(this, R.layout.spinner_array_list_item, districtNameList);
        adapterSubDistrict = new android.widget.ArrayAdapter<String>(this, R.layout.spinner_array_list_item, subDistrictNameList);
    }

    private void setUI() {
        txtVerifyTitle.setText(getText(R.string.fragment_me_history_txt_edit_user_data));
        btnSave.setText(getText(R.string.fragment_me_history_btn_edit_user_data));

        inputDepartment.setAdapter(adapterDepartment);
        inputProvince.setAdapter(adapterProvince);
        inputDistrict.setAdapter(adapterDistrict);
        inputSubdistrict.setAdapter(adapterSubDistrict);

        inputUsername.setText(appPreference.getUsername());
        inputCitizenID.setText(appPreference.getIdentificationCard());
        inputLaserCode.setText(appPreference.getLaserCode());
        inputBirthDate.setText(appPreference.getBirthDate());
        inputName.setText(appPreference.getFullname());
        inputRegistedDate.setText("");
        inputEmail.setText(appPreference.getEmail());
        Log.w("Phone No 2digit", appPreference.getPhone().substring(0,2));
        // Phone numbers are cached in the 66 form and shown in local form: "66812345678" is
        // displayed as "0812345678", and anything without the 66 prefix is shown as stored.
        if(appPreference.getPhone().substring(0,2).equals("66")){
            inputPhone.setText("0"+appPreference.getPhone().substring(2));
        }else{
            inputPhone.setText(appPreference.getPhone());
        }

        // Citizen ID, laser code and birth date cannot take focus, so they cannot be typed into.
        // On save, ID card and laser code are read from preferences, and the birth date from its
        // field, which the date picker fills.
        inputCitizenID.setCursorVisible(false);
        inputCitizenID.setFocusableInTouchMode(false);
        inputCitizenID.setFocusable(false);
        inputLaserCode.setCursorVisible(false);
        inputLaserCode.setFocusableInTouchMode(false);
        inputLaserCode.setFocusable(false);
        inputBirthDate.setCursorVisible(false);
        inputBirthDate.setFocusableInTouchMode(false);
        inputBirthDate.setFocusable(false);

        // statusData is still false here, so the screen opens read-only.
        setEnableDisableData(statusData);
        // Registered date is set to empty above and is not part of setEnableDisableData's set, so
        // it stays non-editable in both modes.
        inputRegistedDate.setCursorVisible(false);
        inputRegistedDate.setFocusableInTouchMode(false);
        inputRegistedDate.setFocusable(false);

        // Each list holds only its placeholder here, so the real saved entries are selected again
        // by the API callbacks once their lists are filled.
        inputDepartment.setSelection(departmentIDList.indexOf(organizationID));
        inputProvince.setSelection(provinceIDList.indexOf(provinceID));
        inputDistrict.setSelection(districtIDList.indexOf(districtID));
        inputSubdistrict.setSelection(subDistrictIDList.indexOf(subDistrictID));
    }

    /**
     * Wires the button's two-step behaviour, the province to district to subdistrict cascade, and
     * the birth date picker.
     */
    private void setListener() {
        // Edit Button
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both edits and saves: with statusData false a press only unlocks the
                // form and relabels the button; with it true the press collects and submits the
                // form.
                if (statusData) {
                    // Save Button
                    // retrieve UI value
                    memberID = appPreference.getUserID();
                    token = appPreference.getTokenLogin();
                    email = inputEmail.getText().toString();
                    // ID card and laser code come from preferences rather than the views, since
                    // those two fields cannot be edited on this screen.
                    identityCard = appPreference.getIdentificationCard();
                    laserCode = appPreference.getLaserCode();
                    fullName = inputName.getText().toString();
                    displayName = inputUsername.getText().toString();
                    birthDate = inputBirthDate.getText().toString();
                    String phoneInput = inputPhone.getText().toString();
                    // Local numbers starting with 0 are converted to the 66 country prefix
                    phoneNumber = phoneInput.startsWith("0") ? "66" + phoneInput.substring(1) : phoneInput;
                    // With a placeholder selected, the ID sent is "0" and the name is the prompt
                    // text.
                    departmentID = departmentIDList.get(inputDepartment.getSelectedItemPosition());
                    departmentName = departmentNameList.get(inputDepartment.getSelectedItemPosition());
                    provinceID = provinceIDList.get(inputProvince.getSelectedItemPosition());
                    provinceName = provinceNameList.get(inputProvince.getSelectedItemPosition());
                    districtID = districtIDList.get(inputDistrict.getSelectedItemPosition());
                    districtName = districtNameList.get(inputDistrict.getSelectedItemPosition());
                    subDistrictID = subDistrictIDList.get(inputSubdistrict.getSelectedItemPosition());
                    subDistrictName = subDistrictNameList.get(inputSubdistrict.getSelectedItemPosition());

                    // Checks run in the order email, phone, full name, display name; a name of
                    // only spaces, such as "   ", has length 0 after the spaces are removed and so
                    // counts as empty.
                    if (Validation.isEmailValid(email) && checkPhone() && fullName.replace(" ", "").length() > 0 && displayName.replace(" ", "").length() > 0) {
                        updateProfileConnection();
                    } else {
                        // Only the first failing check shows a toast, in the same order as the
                        // condition above, so the user sees one problem at a time.
                        if (!Validation.isEmailValid(email))
                            Toast.makeText(getApplicationContext(), getText(R.string.register_alert_email), Toast.LENGTH_SHORT).show();
                        else if (!checkPhone())
                            Toast.makeText(getApplicationContext(), getText(R.string.register_alert_phone), Toast.LENGTH_SHORT).show();
                        else if (fullName.replace(" ", "").length() == 0)
                            Toast.makeText(getApplicationContext(), getText(R.string.register_alert_name), Toast.LENGTH_SHORT).show();
                        else if (displayName.replace(" ", "").length() == 0)
                            Toast.makeText(getApplicationContext(), getText(R.string.register_alert_username), Toast.LENGTH_SHORT).show();

                    }

                } else {
                    statusData = true;
                    setEnableDisableData(statusData);
                    btnSave.setText(getText(R.string.fragment_me_history_btn_save_user_data));
                }
            }
        });

        // Department DropDown
        inputDepartment.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                Log.d(TAG, "inputDepartment.setOnItemSelected: " + position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });

        // Province DropDown
        inputProvince.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Each province selection, whether from the user or from setSelection in the
                // province callback, reloads districts for that ID; position 0 requests districts
                // for "0".
                connectDistrictAPI(provinceIDList.get(position));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });

        // District DropDown
        inputDistrict.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Same pattern one level down: each district selection reloads its subdistricts.
                connectSubDistrictAPI(districtIDList.get(position));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });

        // Subdistrict DropDown
        inputSubdistrict.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener(){
            // Selecting a subdistrict loads nothing further; its ID and name are read only on
            // save.
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });

        inputBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDropDown();
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, so March arrives as 2 and becomes 3 here.
                month = month + 1;
                Log.d("Date Picker", "onDateSet: dd-mm-yyy: " + day + "-" + month + "-" + year);
                String newDate = "";
                // Parsing "5-3-1990" with d-M-yyyy and formatting with yyyy-MM-dd gives
                // "1990-03-05", the zero-padded form written to the field and later sent as
                // birthDate.
                SimpleDateFormat sdfInputFormat = new SimpleDateFormat("d-M-yyyy");
                SimpleDateFormat sdfOutputFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdfInputFormat.parse(day + "-" + month + "-" + year);
                    newDate = sdfOutputFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing fails, newDate stays empty and the birth date field is cleared.
                inputBirthDate.setText(newDate);

                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
            }
        };
    }

    /**
     * Copies the "data" object of a profile reply into preferences, which initValue and setUI read
     * the next time this screen opens.
     */
    private void readUserProfile(String profileResult) {
        try {
            JSONObject apiResult = new JSONObject(profileResult);
            // Values are read with optString, so a missing key is stored as an empty string.
            JSONObject resultAPI = apiResult.optJSONObject("data");

            String displayName = resultAPI.optString("display_name");
            String identityCard = resultAPI.optString("identity_card");
            String phoneNumber = resultAPI.optString("phone_number");
            String profileImage = resultAPI.optString("profile_image");
            String ranking = resultAPI.optString("ranking");
            String IsVolunteer = resultAPI.optString("is_volunteer");
            String qrCode = resultAPI.optString("qrcode");
            String organization = resultAPI.optString("organization_id");
            String province = resultAPI.optString("province_id");
            // The server's amphoe_id is stored as the district ID and its district_id as the
            // subdistrict ID, so those two preferences hold these keys respectively.
            String amphure = resultAPI.optString("amphoe_id");
            String district = resultAPI.optString("district_id");
            Log.d(TAG, "is_volunteer 2:" + IsVolunteer);

            appPreference.setUsername(displayName);
            appPreference.setIdentificationCard(identityCard);
            appPreference.setPhone(phoneNumber);
            appPreference.setProfileImage(profileImage);
            appPreference.setRanking(ranking);
            appPreference.setIsVolunteer(IsVolunteer);
            appPreference.setQRCode(qrCode);
            appPreference.setOrganizationID(organization);
            appPreference.setProvinceID(province);
            appPreference.setDistrictID(amphure);
            appPreference.setSubDistrictID(district);
            // The other fields this screen shows from preferences, so it opens again with the saved values.
            appPreference.setFullname(resultAPI.optString("full_name"));
            appPreference.setEmail(resultAPI.optString("email"));
            appPreference.setBirthDate(resultAPI.optString("birthday"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the editable fields and shows or hides their dropdown arrows together;
     * citizen ID, laser code and registered date are not in this set.
     */
    private void setEnableDisableData(boolean status) {
        inputUsername.setEnabled(status);
        inputBirthDate.setEnabled(status);
        inputName.setEnabled(status);
        inputDepartment.setEnabled(status);
        inputProvince.setEnabled(status);
        inputDistrict.setEnabled(status);
        inputSubdistrict.setEnabled(status);
        inputEmail.setEnabled(status);
        inputPhone.setEnabled(status);

        if (status == true) {
            imgDropDepartment.setVisibility(View.VISIBLE);
            imgDropProvince.setVisibility(View.VISIBLE);
            imgDropDistrict.setVisibility(View.VISIBLE);
            imgDropSubdistrict.setVisibility(View.VISIBLE);
        } else {
            imgDropDepartment.setVisibility(View.GONE);
            imgDropProvince.setVisibility(View.GONE);
            imgDropDistrict.setVisibility(View.GONE);
            imgDropSubdistrict.setVisibility(View.GONE);
        }
        adapterProvince.notifyDataSetChanged();

        adapterDistrict.notifyDataSetChanged();

        adapterSubDistrict.notifyDataSetChanged();
    }

    /**
     * Fetches the profile with session credentials from preferences and passes the reply to
     * callbackGetProfile, showing the progress bar while the request runs.
     */
    private void connectGetProfile() {
        getProfileAPI = new GetProfileAPI();
        getProfileAPI.setMemberID(appPreference.getUserID());
        getProfileAPI.setEmail(appPreference.getEmail());
        getProfileAPI.setTokenLogin(appPreference.getTokenLogin());
        getProfileAPI.setDeviceNotification(appPreference.getDeviceTokenNotification());
        getProfileAPI.setDeviceUDID(appPreference.getDeviceUDID());

        getProfileAPI.setListener(new GetProfileAPI.GetProfileAPIListener() {
            @Override
            public void onGetProfileAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetProfileAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackGetProfile(result);
            }
        });

        getProfileAPI.execute("");
    }

    /**
     * On status 200 the profile is stored and the activity finishes; the server message is shown
     * as a toast whatever the status.
     */
    private void callbackGetProfile(String result) {
        try {
            JSONObject apiResult = new JSONObject(result);

            int status = apiResult.optInt("status");
            String message = apiResult.optString("message");

            if (status == 200) {
                readUserProfile(result);
                finish();

            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the snapshot taken on the save click. On status 200 it chains a profile fetch so
     * preferences hold what the server stored, and it finishes only if that fetch also returns
     * 200.
     */
    private void updateProfileConnection() {
        updateProfileAPI = new UpdateProfileAPI();
        updateProfileAPI.setMemberID(memberID);
        updateProfileAPI.setToken(token);
        updateProfileAPI.setEmail(email);
        updateProfileAPI.setIdentificationCard(identityCard);
        updateProfileAPI.setLaserCode(laserCode);
        updateProfileAPI.setFullName(fullName);
        updateProfileAPI.setDisplayName(displayName);
        updateProfileAPI.setBirthDate(birthDate);
        updateProfileAPI.setPhoneNumber(phoneNumber);
        updateProfileAPI.setProvinceID(provinceID);
        updateProfileAPI.setProvinceName(provinceName);
        updateProfileAPI.setDistrictID(districtID);
        updateProfileAPI.setDistrictName(districtName);
        updateProfileAPI.setSubDistrictID(subDistrictID);
        updateProfileAPI.setSubDistrictName(subDistrictName);
        Log.w("departmentID", departmentID);
        // The department spinner's selected ID is sent as the organization.
        updateProfileAPI.setOrganization(departmentID);

        updateProfileAPI.setListener(new UpdateProfileAPI.UpdateProfileAPIListener() {
            @Override
            public void onUpdateProfileAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProfileAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject apiResult = new JSONObject(result);

                    int status = apiResult.optInt("status");
                    String message = apiResult.optString("message");

                    // The province name is stored before the status check, so it is written for
                    // any reply that parses as JSON.
                    appPreference.setProvinceName(provinceName);

                    Log.d(TAG, "message: "+message);

                    if (status == 200) {
                        // This fetch repeats connectGetProfile's setup plus a device token but
                        // handles the reply inline, without the toast that callbackGetProfile
                        // shows.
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
                                progressBar.setVisibility(View.GONE);
                                Log.w("Resault", result);
                                try{
                                    JSONObject apiResult = new JSONObject(result);
                                    int status = apiResult.optInt("status");
                                    String message = apiResult.optString("message");

                                    // A non-200 reply to this fetch leaves the activity open with
                                    // no message shown.
                                    if (status == 200) {
                                        readUserProfile(result);

                                        finish();
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        getProfileAPI.execute("");
                    } else {
                        // On a failed update the server message is shown and the device vibrates
                        // for 500 ms.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        Vibrator mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        mVibrator.vibrate(500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        updateProfileAPI.execute("");
    }

    /**
     * Loads departments, then starts the province load from the same callback after the try block,
     * even on a non-200 status or a JSONException, so provinces are requested only after
     * departments have answered.
     */
    private void connectOrganizationAPI() {
        organizationAPI = new OrganizationAPI();
        organizationAPI.setListener(new OrganizationAPI.OrganizationAPIListener() {
            @Override
            public void onOrganizationAPIPreExecuteConcluded() {

            }

            @Override
            public void onOrganizationAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "Department: " + result);
                try {
                    JSONObject apiResult = new JSONObject(result);
                    int status = apiResult.optInt("status");
                    String message = apiResult.optString("message");

                    if (status == 200) {
                        // Clearing and re-adding the placeholder keeps index 0 as the prompt; with
                        // three departments returned the lists hold four entries, and position 2
                        // maps to the second department's id.
                        departmentIDList.clear();
                        departmentNameList.clear();

                        departmentIDList.add("0");
                        departmentNameList.add(getText(R.string.dropdown_txt_department).toString());

                        JSONArray arrayDepartment = apiResult.optJSONArray("data");

                        for (int i = 0; i < arrayDepartment.length(); i++) {
                            departmentIDList.add(arrayDepartment.optJSONObject(i).optString("id"));
                            departmentNameList.add(arrayDepartment.optJSONObject(i).optString("department_name"));
                        }
                        Log.d(TAG, "departmentIDList.size(): " + departmentIDList.size());
                        Log.d(TAG, "departmentNameList.size(): " + departmentNameList.size());
                        adapterDepartment.notifyDataSetChanged();

                        // Set Data from Profile
                        if (statusData != true)
                            inputDepartment.setSelection(departmentIDList.indexOf(appPreference.getOrganizationID()));
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called here rather than from onCreate so the two requests run one after the
                // other.
                connectProvinceAPI();
            }
        });

        organizationAPI.execute("");
    }

    /**
     * Rebuilds the province lists from the "data" array without checking a status field; the lists
     * are cleared before parsing, so a reply that cannot be parsed at all leaves only the
     * placeholder.
     */
    private void connectProvinceAPI() {
        provinceAPI = new ProvinceAPI();
        provinceAPI.setListener(new ProvinceAPI.ProvinceAPIListener() {
            @Override
            public void onProvinceAPIPreExecuteConcluded() {

            }

            @Override
            public void onProvinceAPIPostExecuteConcluded(String result) {
                try {
                    provinceIDList.clear();
                    provinceNameList.clear();

                    provinceIDList.add("0");
                    provinceNameList.add(getText(R.string.dropdown_txt_province).toString());
                    JSONArray arrayProvince = new JSONObject(result).optJSONArray("data");

                    for (int i = 0; i < arrayProvince.length(); i++) {
                        provinceIDList.add(arrayProvince.optJSONObject(i).optString("id"));
                        provinceNameList.add(arrayProvince.optJSONObject(i).optString("name_th"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapterProvince.notifyDataSetChanged();
                // The adapter is set again and, in read-only mode, the saved province is selected,
                // which lets the province listener start the district load for that ID and
                // continue the cascade.
                inputProvince.setAdapter(adapterProvince);
                inputProvince.invalidate();
                // Set Data from Profile
                if (statusData != true)
                    inputProvince.setSelection(provinceIDList.indexOf(appPreference.getProvinceID()));
            }
        });

        provinceAPI.execute("");
    }

    /**
     * Loads districts for the given province ID and replaces all previous district entries; the
     * province listener calls it on each province selection.
     */
    private void connectDistrictAPI(String provinceID) {
        districtAPI = new DistrictAPI();
        districtAPI.setProvinceID(provinceID);
        districtAPI.setListener(new DistrictAPI.DistrictAPIListener() {
            @Override
            public void onDistrictAPIPreExecuteConcluded() {

            }

            @Override
            public void onDistrictAPIPostExecuteConcluded(String result) {
                try {
                    districtIDList.clear();
                    districtNameList.clear();

                    districtIDList.add("0");
                    districtNameList.add(getText(R.string.dropdown_txt_district).toString());
                    JSONArray arrayDistrict = new JSONObject(result).optJSONArray("data");

                    for (int i = 0; i < arrayDistrict.length(); i++) {
                        districtIDList.add(arrayDistrict.optJSONObject(i).optString("id"));
                        districtNameList.add(arrayDistrict.optJSONObject(i).optString("name_th"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // In edit mode the saved district is not reselected, so after the user picks a new
                // province they must also choose a district.
                adapterDistrict.notifyDataSetChanged();
                inputDistrict.setAdapter(adapterDistrict);
                inputDistrict.invalidate();

                // Set Data from Profile
                if (statusData != true)
                    inputDistrict.setSelection(districtIDList.indexOf(appPreference.getDistrictID()));
            }
        });

        districtAPI.execute("");
    }

    /**
     * Loads subdistricts for the given district ID; this is the last level of the cascade and is
     * triggered by the district listener.
     */
    private void connectSubDistrictAPI(String districtID) {
        subDistrictAPI = new SubDistrictAPI();
        subDistrictAPI.setDistrictID(districtID);
        subDistrictAPI.setListener(new SubDistrictAPI.SubDistrictAPIListener() {
            @Override
            public void onSubDistrictAPIPreExecuteConcluded() {

            }

            @Override
            public void onSubDistrictAPIPostExecuteConcluded(String result) {
                try {
                    subDistrictIDList.clear();
                    subDistrictNameList.clear();

                    subDistrictIDList.add("0");
                    subDistrictNameList.add(getText(R.string.dropdown_txt_subdistrict).toString());
                    JSONArray arraySubDistrict = new JSONObject(result).optJSONArray("data");

                    for (int i = 0; i < arraySubDistrict.length(); i++) {
                        subDistrictIDList.add(arraySubDistrict.optJSONObject(i).optString("id"));
                        subDistrictNameList.add(arraySubDistrict.optJSONObject(i).optString("name_th"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // As with districts, the saved subdistrict is restored only while the form is
                // read-only.
                adapterSubDistrict.notifyDataSetChanged();
                inputSubdistrict.setAdapter(adapterSubDistrict);
                inputSubdistrict.invalidate();

                // Set Data from Profile
                if (statusData != true)
                    inputSubdistrict.setSelection(subDistrictIDList.indexOf(appPreference.getSubDistrictID()));
            }
        });

        subDistrictAPI.execute("");
    }

    /**
     * Opens a date picker preset to today's date in a Holo light dialog theme; the chosen date
     * reaches the field only through mDateSetListener.
     */
    public void CalendarDropDown() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(
                EditUserData.this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDateSetListener,
                year, month, day);
        // The transparent window background leaves only the themed dialog content visible around
        // the picker.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Reads the view directly, so it checks what the user typed before the 66 conversion. It
     * accepts a 66 prefix with 11 characters or a leading 0 with 10: "66812345678" and
     * "0812345678" pass, and "081234567" fails. Only the prefix and length are checked.
     */
    private boolean checkPhone() {
        boolean isValid = false;
        String phone = inputPhone.getText().toString();
        if (phone.startsWith("66") && phone.length() == 11) {
            isValid = true;
        }
        if (phone.startsWith("0") && phone.length() == 10) {
            isValid = true;
        }
        return isValid;
    }
}
