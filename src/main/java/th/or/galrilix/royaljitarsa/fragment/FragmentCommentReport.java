/*
 * Lets the member report a comment by choosing a reason and submitting it. On first view creation
 * it asks ReportCommentAPI for the reason list. callbackIncorrectAPI fills four parallel lists
 * from the reply, and createRadioButton turns them into radio buttons inside the group. Checking a
 * button writes incorrectID and incorrectName, the shared state that connectIncorrectCommentAPI
 * sends to IncorrectCommentAPI together with the topicCommentID taken from the arguments. Any
 * reply to that submission sends the activity back. initValue runs before the reason request so
 * the lists exist before its callback fills them.
 */
package th.or.galrilix.royaljitarsa.fragment;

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
import th.or.galrilix.royaljitarsa.connection.IncorrectCommentAPI;
import th.or.galrilix.royaljitarsa.connection.ReportCommentAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;

public class FragmentCommentReport extends Fragment {
    private String TAG = getClass().getSimpleName();

    View rootView;

    private AppPreference appPreference;
    private IncorrectCommentAPI incorrectCommentAPI;
    /**
     * Holds the request that fetches the reason list; the report itself goes through
     * incorrectCommentAPI.
     */
    private ReportCommentAPI incorrectAPI;

    private ProgressBar progressBar;
    private TextView txtTitle;
    private RadioGroup radioGroup;
    private RadioButton btnRadio01, btnRadio02, btnRadio03, btnRadio04;
    private SukhumvitTextView btnReport;

    /**
     * Parallel lists indexed alike: entry i of each list describes the same reason from the
     * server's data array.
     */
    private ArrayList<String> incorrectIDList, incorrectNameList, incorrectSortList, incorrectStatusList;
    /**
     * incorrectID starts at "1" with an empty name, so a report sent before any button is checked
     * carries those values.
     */
    private String topicCommentID = "", incorrectID = "1", incorrectName = "";

    public FragmentCommentReport() {
        // Required empty public constructor
    }

    public static FragmentCommentReport newInstance() {
        FragmentCommentReport fragment = new FragmentCommentReport();
        return fragment;
    }

    public static FragmentCommentReport newInstance(Bundle bundle) {
        FragmentCommentReport fragment = new FragmentCommentReport();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reason request and the button building happen only on first inflation; reusing
        // rootView keeps a second set of radio buttons from being added.
        if(rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_report, container, false);
            addLog();
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            connectIncorrectAPI();
        }
        return rootView;
    }

    private void addLog(){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        new FirebaseLogTracking(firebaseAnalytics).addLogActivity(getText(R.string.log_param_home).toString());
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());

        // Only the Bundle form of newInstance supplies this key; the lists are created here, ahead
        // of connectIncorrectAPI, so its callback has somewhere to store the reasons.
        topicCommentID = getArguments().getString("topicCommentID");

        incorrectIDList = new ArrayList<String>();
        incorrectNameList = new ArrayList<String>();
        incorrectSortList = new ArrayList<String>();
        incorrectStatusList = new ArrayList<String>();
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        txtTitle = view.findViewById(R.id.txtTitle);

        radioGroup = view.findViewById(R.id.radioGroup);
        btnRadio01 = view.findViewById(R.id.btnRadio01);
        btnRadio02 = view.findViewById(R.id.btnRadio02);
        btnRadio03 = view.findViewById(R.id.btnRadio03);
        btnRadio04 = view.findViewById(R.id.btnRadio04);
        btnReport = view.findViewById(R.id.btnReport);
    }

    private void setUI(){
        txtTitle.setText(getText(R.string.fragment_report_txt_title_comment));

        // The four layout buttons stay hidden, and the visible choices are the ones
        // createRadioButton adds from the server list.
        btnRadio01.setVisibility(View.GONE);
        btnRadio02.setVisibility(View.GONE);
        btnRadio03.setVisibility(View.GONE);
        btnRadio04.setVisibility(View.GONE);
    }

    private void setListener() {
        // Each fixed button maps to a constant id from 1 to 4 and takes its label as the name;
        // these take effect only if such a button is shown and checked.
        btnRadio01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    incorrectID = "1";
                    incorrectName = btnRadio01.getText().toString();
                }
            }
        });

        btnRadio02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    incorrectID = "2";
                    incorrectName = btnRadio02.getText().toString();
                }
            }
        });

        btnRadio03.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    incorrectID = "3";
                    incorrectName = btnRadio03.getText().toString();
                }
            }
        });

        btnRadio04.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    incorrectID = "4";
                    incorrectName = btnRadio04.getText().toString();
                }
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever reason incorrectID and incorrectName hold at the moment of the
                // click.
                connectIncorrectCommentAPI();
            }
        });
    }

    private void connectIncorrectAPI() {
        incorrectAPI = new ReportCommentAPI();
        incorrectAPI.setEmail(appPreference.getEmail());
        incorrectAPI.setMemberID(appPreference.getUserID());
        incorrectAPI.setToken(appPreference.getTokenLogin());
        incorrectAPI.setListener(new ReportCommentAPI.ReportCommentAPIListener() {
            @Override
            public void onReportCommentAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReportCommentAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackIncorrectAPI(result);
            }
        });
        incorrectAPI.execute("");
    }

    private void callbackIncorrectAPI(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            if(status == 200){
                // If data is absent, optJSONArray gives null, the length call below throws, and
                // the catch leaves the group without buttons.
                JSONArray jsonArray = jsonObject.optJSONArray("data");

                // Cleared first so that a repeated response replaces the stored reasons instead of
                // appending to them.
                incorrectIDList.clear();
                incorrectNameList.clear();
                incorrectSortList.clear();
                incorrectStatusList.clear();

                // Example: data [{"id":"5","name":"Spam",...}] puts "5" at index 0 of the id list
                // and "Spam" at index 0 of the name list.
                for(int i = 0; i < jsonArray.length(); i++){
                    incorrectIDList.add(jsonArray.optJSONObject(i).optString("id"));
                    incorrectNameList.add(jsonArray.optJSONObject(i).optString("name"));
                    incorrectSortList.add(jsonArray.optJSONObject(i).optString("sort"));
                    incorrectStatusList.add(jsonArray.optJSONObject(i).optString("status"));
                }

                createRadioButton();
            }else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the member id, name, email and token from preferences, plus the comment id and the
     * chosen reason; the progress bar shows from the pre callback until the post callback.
     */
    private void connectIncorrectCommentAPI() {
        incorrectCommentAPI = new IncorrectCommentAPI();
        incorrectCommentAPI.setMemberID(appPreference.getUserID());
        incorrectCommentAPI.setMemberFullName(appPreference.getFullname());
        incorrectCommentAPI.setEmail(appPreference.getEmail());
        incorrectCommentAPI.setToken(appPreference.getTokenLogin());
        incorrectCommentAPI.setTopicCommentID(topicCommentID);
        incorrectCommentAPI.setIncorrectID(incorrectID);
        incorrectCommentAPI.setIncorrectName(incorrectName);
        incorrectCommentAPI.setListener(new IncorrectCommentAPI.IncorrectCommentAPIListener() {
            @Override
            public void onIncorrectCommentAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIncorrectCommentAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackIncorrectCommentAPI(result);
            }
        });
        incorrectCommentAPI.execute("");
    }

    private void callbackIncorrectCommentAPI(String result) {
        try {
            new JSONObject(result);
        } catch (JSONException e) {
            // the response content is not used
        }
        // The activity goes back after every reply, whether it reports success or an error, and
        // whether or not it parses as JSON.
        getActivity().onBackPressed();
    }

    private void createRadioButton() {
        // Loaded once and shared by all the buttons built in this pass.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/sukhumvitset.ttf");

        for (int index = 0; index < incorrectIDList.size(); index++) {
            final RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setTypeface(typeface);
            radioButton.setText(incorrectNameList.get(index));
            // The id travels in the tag and the name in the text, so the check handler recovers
            // both from the button itself; for example, checking the button labelled "Spam" with
            // tag "5" sets incorrectID to "5".
            radioButton.setTag(incorrectIDList.get(index));
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){
                        incorrectName = radioButton.getText().toString();
                        incorrectID = radioButton.getTag().toString();

                        Log.d(TAG, "incorrectName: "+incorrectName);
                        Log.d(TAG, "incorrectID: "+incorrectID);
                    }
                }
            });
            // As children of the RadioGroup the buttons are mutually exclusive, so only the values
            // of the button checked last remain.
            radioGroup.addView(radioButton);
        }
    }
}
