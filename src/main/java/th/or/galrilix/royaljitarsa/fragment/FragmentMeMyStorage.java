/*
 * Fills a friend list screen, built on the search result layout, from one or two network calls.
 * initValue creates the five parallel lists empty and setUI hands four of them to
 * FragmentSearchFriendListAdapter. After that, addMembers only appends to the lists and then calls
 * notifyDataSetChanged. onCreateView must run initValue, initUI, setUI and setListener in that
 * order before any call starts, because each step uses fields the step before it set. For the
 * user's own list, the status "3" call starts the status "4" call from its completion, so requests
 * always come before friends.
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
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentSearchFriendListAdapter;
import th.or.galrilix.royaljitarsa.connection.FriendAPI;
import th.or.galrilix.royaljitarsa.connection.FriendByMemberAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * A member's full friend list. With isFriend false it is the user's own: the requests waiting for
 * the user (status 3, with an accept button) and then the friends (status 4). With isFriend true it
 * lists the friends of memberID. A row opens that member's page, or the user's own.
 */
public class FragmentMeMyStorage extends Fragment {

    private String TAG = getClass().getSimpleName();

    private AppPreference appPreference;
    private FriendAPI friendAPI;
    private FriendByMemberAPI friendByMemberAPI;

    private ProgressBar progressBar;
    private LinearLayout layoutAddFriend;
    private ListView listView;
    private FragmentSearchFriendListAdapter adapter;

    /**
     * These are defaults only; initValue replaces them from the arguments.
     */
    private String memberID = "", email = "";
    private boolean isFriend = false;
    /**
     * Parallel lists, one entry per member row, handed to the adapter once.
     */
    private ArrayList<String> memberIDList, emailList, fullnameList, profileImageList;
    /**
     * Holds the relation code of each row. A tap passes it on to the member page as
     * "relationStatus".
     */
    private ArrayList<Integer> statusList;

    public FragmentMeMyStorage() {
        // Required empty public constructor
    }

    public static FragmentMeMyStorage newInstance(Bundle bundle) {
        FragmentMeMyStorage fragment = new FragmentMeMyStorage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The friend list screen has the same views as the search result list.
        View view = inflater.inflate(R.layout.fragment_search_friend, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        if (isFriend) {
            connectFriendByMemberAPI();
        } else {
            connectFriendAPI("3");
        }
        return view;
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        // newInstance is meant to supply "memberID", "email" and "isFriend". Without arguments
        // getArguments() is null and this line throws.
        memberID = getArguments().getString("memberID");
        email = getArguments().getString("email");
        isFriend = getArguments().getBoolean("isFriend");
        memberIDList = new ArrayList<>();
        emailList = new ArrayList<>();
        fullnameList = new ArrayList<>();
        profileImageList = new ArrayList<>();
        statusList = new ArrayList<>();
    }

    private void initUI(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        layoutAddFriend = (LinearLayout) view.findViewById(R.id.layoutAddFriend);
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter is created empty here and gets its lists only in setUI.
        adapter = new FragmentSearchFriendListAdapter(getActivity());
    }

    private void setUI() {
        // Finding new friends is offered on the user's own list only.
        layoutAddFriend.setVisibility(isFriend ? View.GONE : View.VISIBLE);
        // Only images, names, statuses and ids go to the adapter. emailList is read only when a
        // row is tapped.
        adapter.setImageList(profileImageList);
        adapter.setNameList(fullnameList);
        adapter.setStatusList(statusList);
        adapter.setIdList(memberIDList);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        layoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayFragment(FragmentMeFriendAddFriend.newInstance());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One position indexes all five lists, because addMembers appends one entry to
                // each list per member. Tapping the user's own row opens the user's own history
                // rather than a friend page.
                if (memberIDList.get(position).equals(appPreference.getUserID())) {
                    displayFragment(FragmentMeHistory.newInstance());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("memberID", memberIDList.get(position));
                    bundle.putString("email", emailList.get(position));
                    // statusList holds Integer objects, and putInt unboxes them.
                    bundle.putInt("relationStatus", statusList.get(position));
                    displayFragment(FragmentFriendHistory.newInstance(bundle));
                }
            }
        });
    }

    /**
     * Loads the user's members of one relation status; the requests ("3") are followed by the
     * friends ("4").
     */
    private void connectFriendAPI(final String status) {
        // memberID and email come from this fragment's arguments here, while
        // connectFriendByMemberAPI takes the asking member from the stored login.
        friendAPI = new FriendAPI();
        friendAPI.setMemberID(memberID);
        friendAPI.setToken(appPreference.getTokenLogin());
        friendAPI.setEmail(email);
        friendAPI.setStatus(status);
        friendAPI.setListener(new FriendAPI.FriendAPIListener() {
            @Override
            public void onFriendAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendAPIPostExecuteConcluded(String result) {
                // The status 3 rows are appended first, and only then does the status 4 call
                // start, so requests sit above friends. If the first reply adds nothing, the
                // second call still runs.
                addMembers(result);
                // Only the "3" reply starts another call, so the chain ends after "4" and never
                // loops.
                if (status.equals("3")) {
                    connectFriendAPI("4");
                }
            }
        });
        friendAPI.execute("");
    }

    private void connectFriendByMemberAPI() {
        friendByMemberAPI = new FriendByMemberAPI();
        friendByMemberAPI.setToken(appPreference.getTokenLogin());
        // Asks, as the logged-in user, for the friends (status "4") of memberID, which is passed
        // in as the friend id.
        friendByMemberAPI.setMemberID(appPreference.getUserID());
        friendByMemberAPI.setEmail(appPreference.getEmail());
        friendByMemberAPI.setStatus("4");
        friendByMemberAPI.setFriendID(memberID);
        friendByMemberAPI.setListener(new FriendByMemberAPI.FriendByMemberAPIListener() {
            @Override
            public void onFriendByMemberAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendByMemberAPIPostExecuteConcluded(String result) {
                addMembers(result);
            }
        });
        friendByMemberAPI.execute("");
    }

    /**
     * Appends the members of a friend list reply to the rows. A reply without data adds nothing.
     */
    private void addMembers(String result) {
        // The bar is hidden before parsing, so a failed reply does not leave it spinning.
        progressBar.setVisibility(View.GONE);
        try {
            JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
            // The null check covers a reply without a "data" array. A reply that is not JSON
            // throws at the JSONObject constructor and adds no rows.
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                // optString and optInt return "" and 0 for missing keys instead of throwing.
                memberIDList.add(jsonArray.optJSONObject(i).optString("member_id"));
                emailList.add(jsonArray.optJSONObject(i).optString("email"));
                fullnameList.add(jsonArray.optJSONObject(i).optString("full_name"));
                profileImageList.add(jsonArray.optJSONObject(i).optString("profile_image"));
                statusList.add(jsonArray.optJSONObject(i).optInt("status"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }
        // Runs even after a failure, so the list redraws with whatever rows the lists hold.
        adapter.notifyDataSetChanged();
    }

    public void displayFragment(Fragment fragment) {
        // Replaces the activity's R.id.frame_layout, not a child container. The step is recorded
        // on the back stack under the fragment's class name, so Back returns to this list.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }
}
