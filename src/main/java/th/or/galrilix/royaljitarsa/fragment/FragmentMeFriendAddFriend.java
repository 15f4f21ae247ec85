/*
 * Searches for members by the text typed and lists the results, opening a tapped member in
 * FragmentSearchFriend. A tap on the search button sends the trimmed text, with the member's id,
 * token and email, through Retrofit. The callback then routes to onSuccess or onError. onSuccess
 * refills five lists in place: friendList keeps whole results for the row tap, and four parallel
 * lists feed the adapter. setUI gave the adapter those same list objects, so notifyDataSetChanged
 * is enough to redraw.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentSearchFriendListAdapter;
import th.or.galrilix.royaljitarsa.retrofit2.RetApi;
import th.or.galrilix.royaljitarsa.retrofit2.RetInterface;
import th.or.galrilix.royaljitarsa.retrofit2.interfaceviews.BaseFriendView;
import th.or.galrilix.royaljitarsa.retrofit2.response.BaseFriendResponse;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Finds members by email or phone to add as friends. The members found are listed with their
 * relation button; a row opens that member in FragmentSearchFriend.
 */
public class FragmentMeFriendAddFriend extends Fragment implements BaseFriendView {

    private AppPreference appPreference;
    private EditText inputSearch;
    private TextView btnSearch;
    private ProgressBar progressBar;
    private ListView listView;
    private FragmentSearchFriendListAdapter adapter;

    /**
     * The members found, kept whole for the bundle of the tapped row, and the adapter's lists.
     */
    private ArrayList<BaseFriendResponse.Friend> friendList;
    /**
     * Handed to the adapter once in setUI. After that they are only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the current results.
     */
    private ArrayList<String> memberIDList, fullnameList, profileImageList;
    private ArrayList<Integer> statusList;

    public FragmentMeFriendAddFriend() {
        // Required empty public constructor
    }

    public static FragmentMeFriendAddFriend newInstance() {
        return new FragmentMeFriendAddFriend();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_friend_add_friend, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        return view;
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        // The lists must exist before setUI hands them to the adapter.
        friendList = new ArrayList<>();
        memberIDList = new ArrayList<>();
        fullnameList = new ArrayList<>();
        profileImageList = new ArrayList<>();
        statusList = new ArrayList<>();
    }

    private void initUI(View view) {
        inputSearch = (EditText) view.findViewById(R.id.inputSearch);
        btnSearch = (TextView) view.findViewById(R.id.btnSearch);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.listView);
        // Created here but bound to the list view only in setUI, after its lists are set.
        adapter = new FragmentSearchFriendListAdapter(getActivity());
    }

    private void setUI() {
        adapter.setImageList(profileImageList);
        adapter.setNameList(fullnameList);
        adapter.setStatusList(statusList);
        adapter.setIdList(memberIDList);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is sent as is; an empty box still sends a request, and the
                // reply decides what is shown.
                connectSearchFriend(inputSearch.getText().toString().trim());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes friendList and the adapter's lists alike, because onSuccess
                // fills them in the same loop.
                BaseFriendResponse.Friend friend = friendList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("memberID", friend.getMemberID());
                bundle.putString("email", friend.getEmail());
                bundle.putString("phoneNumber", friend.getPhoneNumber());
                bundle.putString("fullName", friend.getFullName());
                bundle.putString("displayName", friend.getDisplayName());
                bundle.putString("profileImage", friend.getProfileImage());
                // status is the same value the adapter shows for this row, so the next screen
                // receives it unchanged.
                bundle.putInt("status", friend.getStatus());

                FragmentSearchFriend fragment = FragmentSearchFriend.newInstance(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, fragment);
                // Added to the back stack under the class name, so Back returns here. onCreateView
                // then runs again, and initValue starts the lists empty.
                transaction.addToBackStack(fragment.getClass().getSimpleName());
                transaction.commit();
            }
        });
    }

    private void connectSearchFriend(String search) {
        // The bar is hidden again in onSuccess or onError, whichever the callback reaches.
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> header = new HashMap<>();
        // Uses the member authorization value, not the general AUTHORIZE value that the AsyncTask
        // classes send.
        header.put("Authorization", MyConfiguration.MEMBER_AUTHORIZE);
        RetInterface retInterface = RetApi.getClient().create(RetInterface.class);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers onResponse
        // and onFailure back on the main thread, so both may touch views.
        retInterface.search_friend(header, appPreference.getUserID(), appPreference.getTokenLogin(), appPreference.getEmail(), search)
                .enqueue(new Callback<BaseFriendResponse>() {
                    @Override
                    public void onResponse(Call<BaseFriendResponse> call, Response<BaseFriendResponse> response) {
                        // A non-2xx code reports the HTTP message. Network and parse failures
                        // arrive through onFailure with the exception's message instead.
                        if (response.isSuccessful()) {
                            onSuccess(response.body());
                        } else {
                            onError(response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseFriendResponse> call, Throwable t) {
                        onError(t.getMessage());
                    }
                });
    }

    /**
     * Replaces the rows with the members found; any status other than 200 shows the server's
     * message and leaves no rows.
     */
    @Override
    public void onSuccess(BaseFriendResponse mBaseFriendResponse) {
        progressBar.setVisibility(View.GONE);
        // All five lists are cleared together and refilled in one loop, keeping row i of each in
        // step.
        friendList.clear();
        memberIDList.clear();
        fullnameList.clear();
        profileImageList.clear();
        statusList.clear();
        // A status of 200 with a null data list is handled like a failure and shows the message.
        if (mBaseFriendResponse.getStatus() == 200 && mBaseFriendResponse.getData() != null) {
            for (BaseFriendResponse.Friend friend : mBaseFriendResponse.getData()) {
                friendList.add(friend);
                memberIDList.add(friend.getMemberID());
                fullnameList.add(friend.getFullName());
                profileImageList.add(friend.getProfileImage());
                statusList.add(friend.getStatus());
            }
        } else {
            Toast.makeText(getActivity(), mBaseFriendResponse.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Needed because the adapter holds these lists by reference and is not told of the change
        // in place otherwise.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String err) {
        progressBar.setVisibility(View.GONE);
        // The lists are not cleared here, so rows from an earlier search stay on screen.
        Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
    }
}
