/*
 * Lets the member report a topic or a comment by choosing a reason and confirming. The arguments
 * give the topic ID, topic name and whether the target is a topic; that flag picks which reason
 * list is fetched when the view is first created. The fetched reasons become radio buttons in
 * radioGroup, and checking one stores its ID and label in incorrectID and incorrectName. The
 * confirm dialog then posts the report with those values and the member's details, and once the
 * post returns the screen goes back.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.IncorrectAPI;
import th.or.galrilix.royaljitarsa.connection.PostReportAPI;
import th.or.galrilix.royaljitarsa.connection.ReportCommentAPI;
import th.or.galrilix.royaljitarsa.connection.ReportTopicAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;

public class FragmentReport extends Fragment {
    private String TAG = getClass().getSimpleName();
    private AppPreference appPreference;

    //View
    private ProgressBar progressBar;
    private RadioGroup radioGroup;
    /**
     * Buttons declared in the layout; setUI hides them, and the server's reasons are added as new
     * buttons to radioGroup.
     */
    private RadioButton btnRadio01;
    private RadioButton btnRadio02;
    private RadioButton btnRadio03;
    private RadioButton btnRadio04;
    private SukhumvitTextView btnReport;

    //Variable
    //IncorrectAPI
    private ArrayList<String> incorrectIDList;
    /**
     * Parallel lists of the fetched reasons, together with incorrectIDList above: index i in each
     * describes one reason, and the ID and name lists are the ones used to build the buttons.
     */
    private ArrayList<String> incorrectNameList;
    private ArrayList<String> incorrectSortList;
    private ArrayList<String> incorrectStatusList;
    private IncorrectAPI incorrectAPI;
    private PostReportAPI postReportAPI;
    private ReportTopicAPI reportTopicAPI;
    private ReportCommentAPI reportCommentAPI;

    private String topicID = "";
    private String topicName = "";
    /**
     * Reason sent with the report. Until the user checks a button, the post carries ID "1" and an
     * empty name.
     */
    private String incorrectID = "1";
    private String incorrectName = "";
    /**
     * true reports a topic and false a comment; replaced from the arguments in initValue.
     */
    private boolean isTopic = true;

    public static FragmentReport newInstance() {
        FragmentReport fragmentReport = new FragmentReport();
        return fragmentReport;
    }

    /**
     * The bundle should hold topicID, topicName and isTopic, since initValue reads all three from
     * the arguments without a null check.
     */
    public static FragmentReport newInstance(Bundle _bundle) {
        FragmentReport fragmentReport = new FragmentReport();
        fragmentReport.setArguments(_bundle);
        return fragmentReport;
    }

    /**
     * Kept across view re-creation: when the fragment comes back from the back stack, onCreateView
     * returns this same view and skips setup and the reason fetch, so the existing buttons are
     * reused.
     */
    View rootView;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView==null){
            rootView = inflater.inflate(R.layout.fragment_report, container, false);
            addLog();
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            // Only one reason list is fetched, matching the report target.
            if (isTopic){
                connectReportTopicAPI();
            }else {
                connectReportCommentAPI();
            }
        }

        return rootView;
    }

    private void addLog() {
        // Logs the screen visit to Firebase Analytics under the text of log_param_home.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking logTracking = new FirebaseLogTracking(firebaseAnalytics);
        logTracking.addLogActivity(getText(R.string.log_param_home).toString());
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        // Missing keys give null for the strings and false for isTopic, which selects the comment
        // reasons.
        topicID = getArguments().getString("topicID");
        topicName = getArguments().getString("topicName");
        isTopic = getArguments().getBoolean("isTopic");

        incorrectIDList = new ArrayList<String>();
        incorrectNameList = new ArrayList<String>();
        incorrectSortList = new ArrayList<String>();
        incorrectStatusList = new ArrayList<String>();
    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        btnRadio01 = (RadioButton) rootView.findViewById(R.id.btnRadio01);
        btnRadio02 = (RadioButton) rootView.findViewById(R.id.btnRadio02);
        btnRadio03 = (RadioButton) rootView.findViewById(R.id.btnRadio03);
        btnRadio04 = (RadioButton) rootView.findViewById(R.id.btnRadio04);
        btnReport = (SukhumvitTextView) rootView.findViewById(R.id.btnReport);
    }

    private void setUI() {
        // The static buttons start hidden; only the server-built buttons are shown for choosing.
        btnRadio01.setVisibility(View.GONE);
        btnRadio02.setVisibility(View.GONE);
        btnRadio03.setVisibility(View.GONE);
        btnRadio04.setVisibility(View.GONE);
    }

    private void setListener() {
        // When checked, each static button sets a fixed ID from 1 to 4 and takes its own label as
        // the name.
        btnRadio01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    incorrectID = "1";
                    incorrectName = btnRadio01.getText().toString();
                }
            }
        });

        btnRadio02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    incorrectID = "2";
                    incorrectName = btnRadio02.getText().toString();
                }
            }
        });

        btnRadio03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    incorrectID = "3";
                    incorrectName = btnRadio03.getText().toString();
                }
            }
        });

        btnRadio04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    incorrectID = "4";
                    incorrectName = btnRadio04.getText().toString();
                }
            }
        });

        // The report is sent only after the user confirms in the dialog.
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog();
            }
        });
    }

    /**
     * Fetches reasons with the same credentials as the other requests and hands the response to
     * the same callback.
     */
    private void connectIncorrectAPI() {
        incorrectAPI = new IncorrectAPI();
        incorrectAPI.setEmail(appPreference.getEmail());
        incorrectAPI.setMemberID(appPreference.getUserID());
        incorrectAPI.setToken(appPreference.getTokenLogin());
        incorrectAPI.setListener(new IncorrectAPI.IncorrectAPIListener() {
            @Override
            public void onIncorrectAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIncorrectAPIPostExecuteConcluded(String _result) {
                progressBar.setVisibility(View.GONE);
                callbackIncorrectAPI(_result);
            }
        });
        incorrectAPI.execute("");
    }

    /**
     * Reason list for topics; the response goes to callbackIncorrectAPI, which builds the buttons.
     */
    private void connectReportTopicAPI() {
        reportTopicAPI = new ReportTopicAPI();
        reportTopicAPI.setEmail(appPreference.getEmail());
        reportTopicAPI.setMemberID(appPreference.getUserID());
        reportTopicAPI.setToken(appPreference.getTokenLogin());
        reportTopicAPI.setListener(new ReportTopicAPI.ReportTopicAPIListener() {
            @Override
            public void onReportTopicAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReportTopicAPIPostExecuteConcluded(String _result) {
                progressBar.setVisibility(View.GONE);
                callbackIncorrectAPI(_result);
            }
        });
        reportTopicAPI.execute("");
    }

    /**
     * Reason list for comments, handled by the same callback as the topic list.
     */
    private void connectReportCommentAPI() {
        reportCommentAPI = new ReportCommentAPI();
        reportCommentAPI.setEmail(appPreference.getEmail());
        reportCommentAPI.setMemberID(appPreference.getUserID());
        reportCommentAPI.setToken(appPreference.getTokenLogin());
        reportCommentAPI.setListener(new ReportCommentAPI.ReportCommentAPIListener() {
            @Override
            public void onReportCommentAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReportCommentAPIPostExecuteConcluded(String _result) {
                progressBar.setVisibility(View.GONE);
                callbackIncorrectAPI(_result);
            }
        });
        reportCommentAPI.execute("");
    }

    /**
     * Shared parser for every reason request. On status 200 the four lists are emptied and
     * refilled from data, one value per list per entry, so index i stays aligned across them and
     * missing keys give empty strings. Other statuses show the server message and add no buttons;
     * invalid JSON is only printed.
     */
    private void callbackIncorrectAPI(String _result) {
        try {
            JSONObject jsonObject = new JSONObject(_result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            if (status == 200) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                incorrectIDList.clear();
                incorrectNameList.clear();
                incorrectSortList.clear();
                incorrectStatusList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    incorrectIDList.add(jsonArray.optJSONObject(i).optString("id"));
                    incorrectNameList.add(jsonArray.optJSONObject(i).optString("name"));
                    incorrectSortList.add(jsonArray.optJSONObject(i).optString("sort"));
                    incorrectStatusList.add(jsonArray.optJSONObject(i).optString("status"));
                }
                // Builds one button per reason now held in the lists.
                createRadioButton();
            }else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectPostReportAPI() {
        // Sends the member's ID, full name, email and token with the topic and the reason that was
        // checked most recently.
        postReportAPI = new PostReportAPI();
        postReportAPI.setMemberID(appPreference.getUserID());
        postReportAPI.setMemberFullName(appPreference.getFullname());
        postReportAPI.setEmail(appPreference.getEmail());
        postReportAPI.setToken(appPreference.getTokenLogin());
        postReportAPI.setTopicID(topicID);
        postReportAPI.setTopicName(topicName);
        postReportAPI.setIncorrectID(incorrectID);
        postReportAPI.setIncorrectName(incorrectName);
        postReportAPI.setListener(new PostReportAPI.PostReportAPIListener() {
            @Override
            public void onPostReportAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostReportAPIPostExecuteConcluded(String _result) {
                progressBar.setVisibility(View.GONE);
                callbackPostReportAPI(_result);
            }
        });
        postReportAPI.execute("");
    }

    /**
     * The response is parsed and then ignored. The screen goes back whether the post succeeded,
     * failed or returned invalid JSON, unless the user has left it already.
     */
    private void callbackPostReportAPI(String _result) {
        try {
            new JSONObject(_result);
        } catch (JSONException e) {
        }
        // getActivity() returns null once the fragment is detached, so the back press is skipped
        // in that case.
        if (!isAdded()) {
            return;
        }
        getActivity().onBackPressed();
    }

    private void createRadioButton() {
        // The font is loaded once and shared by all the new buttons.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/sukhumvitset.ttf");
        for (int i = 0; i < incorrectIDList.size(); i++) {
            final RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setTypeface(typeface);
            radioButton.setText(incorrectNameList.get(i));
            // The reason ID travels in the tag, so the check listener reads it back without
            // indexing the lists. For example, a reason with id "7" and name "Spam" sets
            // incorrectID to "7" and incorrectName to "Spam" when checked.
            radioButton.setTag(incorrectIDList.get(i));
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        incorrectName = radioButton.getText().toString();
                        incorrectID = radioButton.getTag().toString();
                        Log.d(TAG, "incorrectName: " + incorrectName);
                        Log.d(TAG, "incorrectID: " + incorrectID);
                    }
                }
            });
            // As RadioButton children of a RadioGroup, the new buttons are mutually exclusive, so
            // checking one unchecks the one checked before.
            radioGroup.addView(radioButton);
        }
    }

    public void confirmDialog() {
        // Reuses the dialog_login layout with a report title; its OK button takes its label from
        // dialog_logout_btn_confirm.
        final Dialog confirmDialog = new Dialog(getActivity());
        confirmDialog.setContentView(R.layout.dialog_login); // Custom Alert Dialog layout
        TextView txtTitle = (TextView) confirmDialog.findViewById(R.id.txtTitle);
        TextView cancel = (TextView) confirmDialog.findViewById(R.id.btnCancel); //Cancel button
        TextView confirmOK = (TextView) confirmDialog.findViewById(R.id.btnOK); //Confirm button
        txtTitle.setText(getText(R.string.dialog_report_post_txt_title).toString());

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        }); //Setting the Action here Cancel

        confirmOK.setText(getText(R.string.dialog_logout_btn_confirm));
        confirmOK.setOnClickListener(new View.OnClickListener() { //Setting the Action here Confirm
            public void onClick(View v) {
                // The post starts before the dialog is dismissed; its result arrives in
                // callbackPostReportAPI, which leaves this screen.
                connectPostReportAPI();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(); //Showing the Dialog here
    }
}
