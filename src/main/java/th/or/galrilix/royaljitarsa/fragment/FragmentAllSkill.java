/*
 * Loads the skill catalogue from the server into a checkable list, then fetches the member's
 * profile and ticks each row whose id appears in the profile's comma-separated skill ids. The
 * steps run as a chain: onCreateView builds the empty lists and the adapter, and the catalogue
 * request fills the parallel lists. Its callback then starts the profile request, whose callback
 * runs the matching step and redraws the list. Tapping a row flips its flag and subscribes to, or
 * unsubscribes from, a Firebase messaging topic named by that row's id. The save button sends the
 * ids of all ticked rows, joined by commas, and shows the server's reply message in an alert.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentAllSkillListAdapter;
import th.or.galrilix.royaljitarsa.connection.AbilityAPI;
import th.or.galrilix.royaljitarsa.connection.EditSkillAPI;
import th.or.galrilix.royaljitarsa.connection.GetProfileAPI;
import th.or.galrilix.royaljitarsa.connection.SkillAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

/**
 * Shows the full skill catalogue as a checkable list and marks the skills already saved on the
 * member's profile. The catalogue lists, all but abilityList, are parallel: index i in each one
 * describes the same row, so they are only ever cleared together and filled together.
 */
public class FragmentAllSkill extends Fragment {

    private String TAG = FragmentAllSkill.class.getSimpleName();

    /**
     * Comma-separated skill ids taken from the profile reply; it stays empty until a status-200
     * profile reply arrives, and compareSkill splits it on commas.
     */
    private String volunteerSkill = "";
    /**
     * Row ids, which serve both as the values sent by getSkill on save and as the Firebase topic
     * names.
     */
    private ArrayList<String> idList;
    private ArrayList<String> codeList;
    private ArrayList<String> levelList;
    private ArrayList<String> descList;
    private ArrayList<String> typeList;
    private ArrayList<String> abilityList;
    /**
     * One tick flag per row; each row starts false and becomes true through compareSkill or a tap.
     */
    private ArrayList<Boolean> isMatchList;

    private FragmentAllSkillListAdapter adapter;

    private AppPreference appPreference;

    private SkillAPI skillAPI;
    private AbilityAPI abilityAPI;
    private EditSkillAPI editSkillAPI;

    private ListView listView;
    private TextView btnSave;
    private ProgressBar progressBar;

    public FragmentAllSkill() {

    }

    public static FragmentAllSkill newInstance() {
        FragmentAllSkill fragment = new FragmentAllSkill();
        return fragment;
    }

    public static FragmentAllSkill newInstance(Bundle param1) {
        FragmentAllSkill fragment = new FragmentAllSkill();
        fragment.setArguments(param1);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_skill, container, false);

        // The lists and preferences must exist before setUI hands the lists to the adapter and
        // before any request reads the stored member id and token.
        initValue();

        initUI(rootView);

        setUI();

        setListener();

        // Started last because its callbacks use progressBar, the adapter and listView, which the
        // steps above set up.
        connectSkillAPI();

        return rootView;
    }

    private void initValue() {

        appPreference = new AppPreference(getActivity());

        idList = new ArrayList<>();
        codeList = new ArrayList<>();
        levelList = new ArrayList<>();
        descList = new ArrayList<>();
        typeList = new ArrayList<>();
        abilityList = new ArrayList<String>();
        isMatchList = new ArrayList<>();

    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        btnSave = (TextView) rootView.findViewById(R.id.btnSave);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new FragmentAllSkillListAdapter(getActivity());
    }

    private void setUI() {

        // Binds the lists while they are still empty, so the list shows no rows until compareSkill
        // passes them again and redraws.
        adapter.setSkillNameList(descList);
        adapter.setIsMatchList(isMatchList);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.invalidateViews();
    }

    private void setListener() {
        //Listener btnSave
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectEditSkill();
            }
        });

        //set onItemClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Change State when click on listView
                isMatchList.set(position, !isMatchList.get(position));
                // The branch below reads the flag after it has been flipped, so a row that was
                // just ticked subscribes and a row that was just unticked unsubscribes; position
                // indexes the parallel lists directly.
                adapter.notifyDataSetChanged();

                //Subscribe Topic
                if (isMatchList.get(position)) {
                    subScribeTopic(position);
                }
                //Un-Subscribe Topic
                else {
                    unSubScribeTopic(position);
                }
            }
        });
    }

    private void connectSkillAPI() {
        skillAPI = new SkillAPI();
        skillAPI.setToken(appPreference.getTokenLogin());
        skillAPI.setMemberID(appPreference.getUserID());
        skillAPI.setListener(new SkillAPI.SkillAPIListener() {
            @Override
            public void onSkillAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSkillAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackSkillAPI(result);
            }
        });
        // The pre callback shows the spinner, and the post callback hides it and hands the raw
        // reply to callbackSkillAPI.
        skillAPI.execute("");
    }

    private void callbackSkillAPI(String result) {

        // Clearing first keeps the lists aligned if the catalogue loads again; each parsed row
        // then appends exactly one entry to every parallel list, including a false flag, so their
        // lengths stay equal.
        clearData();

        // Any failure, such as a reply with no "data" array, is only logged; rows parsed before
        // the failure are kept, and the profile request still runs.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                idList.add(dataArray.optJSONObject(i).optString("id"));
                codeList.add(dataArray.optJSONObject(i).optString("code"));
                levelList.add(dataArray.optJSONObject(i).optString("level"));
                descList.add(dataArray.optJSONObject(i).optString("desc"));
                typeList.add(dataArray.optJSONObject(i).optString("type"));
                isMatchList.add(false);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }

        // The profile is requested only after idList is filled, because compareSkill matches the
        // profile's ids against idList.
        connectGetProfileAPI();
    }

    private void connectAbilityAPI() {
        // Requests the member's ability list with the stored id and token; once the reply is
        // parsed, compareSkill runs again.
        abilityAPI = new AbilityAPI();
        abilityAPI.setMemberID(appPreference.getUserID());
        abilityAPI.setToken(appPreference.getTokenLogin());
        abilityAPI.setListener(new AbilityAPI.AbilityAPIListener() {
            @Override
            public void onAbilityAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAbilityAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackAbilityAPI(result);
            }
        });
        abilityAPI.execute("");
    }

    private void callbackAbilityAPI(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);

            JSONArray dataArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                // Each array element is read as a string and appended to abilityList.
                abilityList.add(dataArray.optString(i));
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }

        compareSkill();
    }

    private void connectEditSkill() {

        editSkillAPI = new EditSkillAPI();
        editSkillAPI.setMemberID(appPreference.getUserID());
        editSkillAPI.setToken(appPreference.getTokenLogin());
        // getSkill is evaluated when Save is pressed, so the request carries the ticks as they
        // stand at that moment.
        editSkillAPI.setSkill(getSkill());
        editSkillAPI.setListener(new EditSkillAPI.EditSkillAPIListener() {
            @Override
            public void onEditSkillAPIPreExecuteConcluded() {

            }

            @Override
            public void onEditSkillAPIPostExecuteConcluded(String result) {
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");
                    // The alert shows the server's message whatever the status value is.
                    Utils.showAlertMessage(getActivity(), message, null);
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, and no alert is shown.
                    e.printStackTrace();
                }
            }
        });
        editSkillAPI.execute("");

    }

    private void connectGetProfileAPI() {

        GetProfileAPI getProfileAPI = new GetProfileAPI();
        getProfileAPI.setMemberID(appPreference.getUserID());
        getProfileAPI.setEmail(appPreference.getEmail());
        getProfileAPI.setTokenLogin(appPreference.getTokenLogin());
        getProfileAPI.setDeviceUDID(appPreference.getDeviceUDID());
        getProfileAPI.setDeviceToken(appPreference.getDeviceTokenNotification());
        // The same stored notification token is sent in both the device-token field and the
        // notification field.
        getProfileAPI.setDeviceNotification(appPreference.getDeviceTokenNotification());
        getProfileAPI.setListener(new GetProfileAPI.GetProfileAPIListener() {

            @Override
            public void onGetProfileAPIPreExecuteConcluded() {
            }

            @Override
            public void onGetProfileAPIPostExecuteConcluded(String result) {
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                callbackGetProfileAPI(result);
            }
        });
        getProfileAPI.execute("");
    }

    private void callbackGetProfileAPI(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            // Only a 200 reply updates volunteerSkill; any other status toasts the server message
            // and keeps the previous value, which starts out empty.
            if (status == 200) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                volunteerSkill = dataObject.optString("volunteer_skills");

            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after success, after a non-200 status and after a JSONException alike, so the list
        // is always redrawn.
        compareSkill();
    }

    /**
     * Ticks each row whose id exactly equals one of the comma-separated profile ids. For example,
     * volunteerSkill "3,9" with idList ["3","5","9"] sets rows 0 and 2 to true. It only sets flags
     * to true and never clears them, so a row ticked earlier by a tap stays ticked. Matching is
     * plain string equality, so "3" and " 3" would not match.
     */
    private void compareSkill() {
        for (int i = 0; i < descList.size(); i++) {

            String[] skillID = volunteerSkill.split(",");
            boolean isMatch = false;

            for (int j = 0; j < skillID.length; j++) {
                if (idList.get(i).equals(skillID[j])) {
                    isMatch = true;
                }
            }

            if (isMatch) {
                isMatchList.set(i, true);
            }
        }

        // Passes the updated lists to the adapter and redraws every visible row so the new ticks
        // appear.
        adapter.setSkillNameList(descList);
        adapter.setIsMatchList(isMatchList);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();

    }

    /**
     * Joins the ids of ticked rows in list order. For example, ids ["3","5","9"] with flags
     * [true,false,true] build "3,9," and trimming gives "3,9". With no ticks, the method returns
     * an empty string.
     */
    private String getSkill() {
        String skill = "";
        for (int i = 0; i < isMatchList.size(); i++) {
            if (isMatchList.get(i)) {
                skill += idList.get(i) + ",";
            }
        }
        // drop the trailing comma, if any skill was selected
        if (skill.length() > 0) {
            skill = skill.substring(0, skill.length() - 1);
        }
        Log.d(TAG, "skill: " + skill);
        return skill;
    }

    private void clearData() {
        // Every list is cleared, abilityList included, so each starts empty before a catalogue
        // reload.
        idList.clear();
        codeList.clear();
        levelList.clear();
        descList.clear();
        typeList.clear();
        abilityList.clear();
        isMatchList.clear();
    }

    /**
     * Subscribes to the topic named by the row's id. The outcome is only logged, so a failed
     * subscription still leaves the row ticked.
     */
    public void subScribeTopic(int position) {
        FirebaseMessaging.getInstance().subscribeToTopic(idList.get(position))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Success to Subscript Topic : Android";
                        if (!task.isSuccessful()) {
                            msg = "Fail to Subscript Topic : Android";
                        }
                        Log.d(TAG, msg);
                    }
                });

    }

    public void unSubScribeTopic(int position) {

        // Unsubscribes from the topic named by the row's id. As with subscribing, the outcome is
        // only logged and the row's flag is not changed back.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(idList.get(position))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "Success to Subscript Topic : Android";
                        if (!task.isSuccessful()) {
                            msg = "Fail to Subscript Topic : Android";
                        }
                        Log.d(TAG, msg);
                    }
                });

    }
}
