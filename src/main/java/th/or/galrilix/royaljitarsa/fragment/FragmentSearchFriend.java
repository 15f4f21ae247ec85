/*
 * Shows a list of members in a ListView, seeded with the single member described by the fragment's
 * argument Bundle. onCreateView first finds the views and builds the adapter, then fills a set of
 * parallel lists from the arguments, then gives those lists to the adapter and attaches click
 * handlers. When the friend request runs, it shows the progress bar until the reply arrives,
 * appends each returned member to the same lists and refreshes the adapter. Tapping the add-friend
 * row swaps the host's frame_layout to the add-friend screen on the back stack.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentSearchFriendListAdapter;
import th.or.galrilix.royaljitarsa.connection.FriendAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FragmentSearchFriend extends Fragment {
    // Init Value
    private String TAG = getClass().getSimpleName();
    private AppPreference appPreference;
    /**
     * Parallel lists: index i in every list describes the same member, and index 0 always holds
     * the member taken from the arguments.
     */
    private ArrayList<String> memberIDList;
    private ArrayList<String> emailList;
    private ArrayList<String> phoneNumberList;
    private ArrayList<String> fullnameList;
    private ArrayList<String> displayNameList;
    private ArrayList<String> profileImageList;
    private ArrayList<Integer> statusList;
    private Fragment selectedFragment = null;
    // Init API
    private FriendAPI friendAPI;
    // Init UI
    private ProgressBar progressBar;
    private FragmentSearchFriendListAdapter adapter;
    private ListView listView;
    private LinearLayout layoutAddFriend;
    private FragmentTransaction transaction;

    public static FragmentSearchFriend newInstance(){
        FragmentSearchFriend fragment = new FragmentSearchFriend();
        return fragment;
    }

    public static FragmentSearchFriend newInstance(Bundle arguments) {
        FragmentSearchFriend fragment = new FragmentSearchFriend();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_friend, container, false);
        // initUI must come before setUI because setUI uses adapter and listView, and initValue
        // must also come first so the lists exist when they are handed to the adapter.
        initUI(view);

        initValue();

        setUI();
        setListener();

        return view;
    }


    private void initValue() {
        appPreference = new AppPreference(getActivity().getApplicationContext());
        memberIDList = new ArrayList<>();
        emailList = new ArrayList<>();
        phoneNumberList = new ArrayList<>();
        fullnameList = new ArrayList<>();
        displayNameList = new ArrayList<>();
        profileImageList = new ArrayList<>();
        statusList = new ArrayList<>();
        // Reads the argument Bundle, so the fragment needs arguments from newInstance(Bundle); a
        // key that is absent adds null for the strings and 0 for status, because Bundle returns
        // those defaults.
        memberIDList.add(getArguments().getString("memberID"));
        emailList.add(getArguments().getString("email"));
        phoneNumberList.add(getArguments().getString("phoneNumber"));
        fullnameList.add(getArguments().getString("fullName"));
        displayNameList.add(getArguments().getString("displayName"));
        profileImageList.add(getArguments().getString("profileImage"));
        statusList.add(getArguments().getInt("status"));
    }

    private void initUI(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        layoutAddFriend = (LinearLayout) view.findViewById(R.id.layoutAddFriend);

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new FragmentSearchFriendListAdapter(getActivity());
    }

    private void setUI() {
        // The adapter shows image, name, status and id; the email, phone and display-name lists
        // are filled but not passed to it.
        adapter.setImageList(profileImageList);
        adapter.setNameList(fullnameList);
        adapter.setStatusList(statusList);
        adapter.setIdList(memberIDList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    private void setListener() {
        // The add-friend screen is opened without arguments and goes on the back stack, so Back
        // returns here.
        layoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(FragmentMeFriendAddFriend.newInstance());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void connectFriendAPI() {
        Log.d(TAG, "memberID: " + appPreference.getUserID());
        Log.d(TAG, "email: " + appPreference.getEmail());
        // The member id, email and login token come from stored preferences, so they reflect
        // whoever is logged in at call time.
        friendAPI = new FriendAPI();
        friendAPI.setMemberID(appPreference.getUserID());
        friendAPI.setEmail(appPreference.getEmail());
        friendAPI.setToken(appPreference.getTokenLogin());
        friendAPI.setListener(new FriendAPI.FriendAPIListener() {
            @Override
            public void onFriendAPIPreExecuteConcluded() {
                // The pre-execute callback shows the spinner and the post-execute callback hides
                // it before parsing, so the spinner is hidden before the list updates.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackFriendAPI(result);
            }
        });
        friendAPI.execute("");
    }

    /**
     * Parses the reply as a JSON object; only status 200 changes the list, and any other status
     * just logs the message. optInt gives 0 when status is absent, so such a reply is ignored.
     */
    private void callbackFriendAPI(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            Log.d(TAG, "message: " + message);
            if (status == 200) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                for(int i = 0; i < jsonArray.length(); i++) {
                    // Rows are appended after the argument member: with two entries in data, each
                    // list grows from 1 to 3 items. A missing field becomes "" through optString,
                    // or 0 through optInt for status.
                    memberIDList.add(jsonArray.optJSONObject(i).optString("member_id"));
                    emailList.add(jsonArray.optJSONObject(i).optString("email"));
                    phoneNumberList.add(jsonArray.optJSONObject(i).optString("phone_number"));
                    fullnameList.add(jsonArray.optJSONObject(i).optString("full_name"));
                    displayNameList.add(jsonArray.optJSONObject(i).optString("display_name"));
                    profileImageList.add(jsonArray.optJSONObject(i).optString("profile_image"));
                    statusList.add(jsonArray.optJSONObject(i).optInt("status"));
                }
                // The lists are handed to the adapter again, then notifyDataSetChanged and
                // invalidateViews redraw the rows with the appended members.
                adapter.setImageList(profileImageList);
                adapter.setNameList(fullnameList);
                adapter.setStatusList(statusList);
                adapter.setIdList(memberIDList);
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void displayFragment(Fragment targetFragment) {
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, targetFragment);
        // The back stack entry is named after the target's simple class name, so popping it brings
        // this fragment back.
        transaction.addToBackStack(targetFragment.getClass().getSimpleName());
        transaction.commit();
    }
}
