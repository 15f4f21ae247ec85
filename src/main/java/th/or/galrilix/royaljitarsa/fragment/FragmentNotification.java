/*
 * Shows the signed-in member's notifications as a pageable list. Creating the view resets the
 * paging state, binds the adapter to the parallel lists and fetches the first page. Pulling down
 * from the top fetches page zero again, and pulling up from the bottom fetches the next page. Each
 * response goes through callbackNotificationAPI, which empties the lists for page zero and
 * otherwise appends, then tells the adapter to redraw. Tapping a row whose type is "friends" swaps
 * in FragmentMeMyStorage on the back stack.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentSaveListAdapter;
import th.or.galrilix.royaljitarsa.connection.NotificationAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;

public class FragmentNotification extends Fragment {
    /**
     * getSimpleName() is taken from the runtime class, so log lines carry that class name.
     */
    private String TAG = getClass().getSimpleName();

    //Utility
    private AppPreference appPreference;

    //View
    private ProgressBar progressBar;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ListView listView;

    //Variable
    //NotificationAPI
    private FragmentSaveListAdapter adapter;
    /**
     * Parallel lists filled from the same response entry: index i in each list describes the same
     * notification, which is also row i of the list view. Each list must get exactly one add per
     * entry, or the click handler will read the wrong type.
     */
    private ArrayList<String> notificationIDList;
    private ArrayList<String> notificationSenderIDList;
    private ArrayList<String> notificationSenderNameList;
    private ArrayList<String> notificationReceiverIDList;
    private ArrayList<String> notificationTypeList;
    private ArrayList<String> notificationTitleList;
    private ArrayList<String> notificationDescriptionList;
    private ArrayList<String> notificationReadStatusList;
    private ArrayList<String> notificationThumbList;
    private ArrayList<String> notificationCreateTimeList;
    private NotificationAPI notificationAPI;
    private FragmentTransaction transaction;
    private int notiLimit = 10;
    private int notiOffset = 0;
    //Value
    private String memberID = "";
    /**
     * Page size and zero-based page index. The request offset is their product, so page 2 asks for
     * items starting at 20.
     */
    private int limit = 10;
    private int offset = 0;

    /**
     * Takes no bundle; the member details are read from AppPreference instead.
     */
    public static FragmentNotification newInstance() {
        FragmentNotification fragmentNotification = new FragmentNotification();
        return fragmentNotification;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: initValue creates the lists that setUI hands to the adapter and the
        // listeners read, and initUI must find the views before setUI and setListener touch them.
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        addLog();
        initValue();
        initUI(rootView);
        setUI();
        setListener();
        connectNotificationAPI();
        return rootView;
    }

    private void addLog() {
        // Records a visit to this screen in Firebase Analytics, using the text of log_param_save
        // as the logged value.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking logTracking = new FirebaseLogTracking(firebaseAnalytics);
        logTracking.addLogActivity(getText(R.string.log_param_save).toString());
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        memberID = appPreference.getUserID();
        // The lists are built empty with the view, so paging starts again at the first page.
        offset = 0;
        notificationIDList = new ArrayList<String>();
        notificationSenderIDList = new ArrayList<String>();
        notificationSenderNameList = new ArrayList<String>();
        notificationReceiverIDList = new ArrayList<String>();
        notificationTypeList = new ArrayList<String>();
        notificationTitleList = new ArrayList<String>();
        notificationDescriptionList = new ArrayList<String>();
        notificationReadStatusList = new ArrayList<String>();
        notificationThumbList = new ArrayList<String>();
        notificationCreateTimeList = new ArrayList<String>();
    }

    /**
     * Empties all ten lists together so they stay aligned; it runs only for a page-zero response.
     */
    private void clearData() {
        notificationIDList.clear();
        notificationSenderIDList.clear();
        notificationSenderNameList.clear();
        notificationReceiverIDList.clear();
        notificationTypeList.clear();
        notificationTitleList.clear();
        notificationDescriptionList.clear();
        notificationReadStatusList.clear();
        notificationThumbList.clear();
        notificationCreateTimeList.clear();
    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new FragmentSaveListAdapter(getActivity());
    }

    /**
     * Gives the adapter the thumb, time, description and title lists as its image, date, name and
     * project data, then attaches it to the list view.
     */
    private void setUI() {
        adapter.setImageList(notificationThumbList);
        adapter.setDateList(notificationCreateTimeList);
        adapter.setNameList(notificationDescriptionList);
        adapter.setProjectList(notificationTitleList);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.invalidateViews();
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d(TAG, "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

                // Pull from top reloads the first page, pull from bottom loads the next page
                if (direction == SwipyRefreshLayoutDirection.TOP){
                    offset = 0;
                    Log.d(TAG, "SwipyRefreshLayoutDirection.TOP");
                    Log.d(TAG, "SwipyRefreshLayoutDirection offset0: "+offset);
                }else {
                    // With limit 10, a page index of 3 reached here requests items from offset 30.
                    offset++;
                    Log.d(TAG, "SwipyRefreshLayoutDirection.BOTTOM");
                    Log.d(TAG, "SwipyRefreshLayoutDirection offset1: "+offset);
                }
                Log.d(TAG, "SwipyRefreshLayoutDirection offset2: "+offset);

                connectNotificationAPI();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the parallel lists directly, which holds while the list view
                // shows exactly these entries in order. Rows of any other type do nothing on tap.
                if (notificationTypeList.get(position).equals("friends")){
                    goToFragmentMeMyStorage();
                }
            }
        });

    }

    private void connectNotificationAPI() {
        // A new request object is built for each call, with member ID, email and login token read
        // from AppPreference at that moment.
        notificationAPI = new NotificationAPI();
        notificationAPI.setMemberID(appPreference.getUserID());
        notificationAPI.setEmail(appPreference.getEmail());
        notificationAPI.setToken(appPreference.getTokenLogin());
        notificationAPI.setLimit(limit+"");
        // Converts the page index to an item offset: page 1 with limit 10 sends "10".
        notificationAPI.setOffset(limit*offset+"");
        notificationAPI.setListener(new NotificationAPI.NotificationAPIListener() {
            @Override
            public void onNotificationAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNotificationAPIPostExecuteConcluded(String _result) {
                // The progress bar and the swipe spinner are both cleared before parsing, so they
                // stop even if parsing fails.
                progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                callbackNotificationAPI(_result);
            }
        });
        notificationAPI.execute("");
    }

    private void callbackNotificationAPI(String _result) {
        try {
            JSONObject jsonObject = new JSONObject(_result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            // For page zero the lists are emptied here, before the status check, so a failed
            // reload of the first page leaves the list empty and shows only the toast.
            if (offset == 0){
                clearData();
                adapter.notifyDataSetChanged();
            }

            if (status == 200) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // Each entry adds one value to every list; optString returns an empty string for a
                // missing key, so a partial entry still keeps the lists aligned. The keys must
                // match the server's field names exactly.
                for (int i = 0; i < jsonArray.length(); i++) {
                    notificationIDList.add(jsonArray.optJSONObject(i).optString("id"));
                    notificationSenderIDList.add(jsonArray.optJSONObject(i).optString("sender_id"));
                    notificationSenderNameList.add(jsonArray.optJSONObject(i).optString("sender_name"));
                    notificationReceiverIDList.add(jsonArray.optJSONObject(i).optString("reciver_id"));
                    notificationTypeList.add(jsonArray.optJSONObject(i).optString("type"));
                    notificationTitleList.add(jsonArray.optJSONObject(i).optString("titile"));
                    notificationDescriptionList.add(jsonArray.optJSONObject(i).optString("description"));
                    notificationReadStatusList.add(jsonArray.optJSONObject(i).optString("read_status"));
                    notificationThumbList.add(jsonArray.optJSONObject(i).optString("thumb"));
                    notificationCreateTimeList.add(jsonArray.optJSONObject(i).optString("create_datetime"));
                }
            }else {
                // Any status other than 200 shows the server's message and adds nothing.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Reached when the text is not valid JSON; the constructor throws before anything is
            // cleared or added, and the error is only printed.
            e.printStackTrace();
        }
    }

    private void goToFragmentMeMyStorage() {
        // Passes the current member's ID and email, with isFriend set to false.
        Bundle bundle = new Bundle();
        bundle.putString("memberID",appPreference.getUserID());
        bundle.putString("email",appPreference.getEmail());
        bundle.putBoolean("isFriend",false);
        displayFragment(FragmentMeMyStorage.newInstance(bundle));
    }

    public void displayFragment(Fragment fragment) {
        // Replaces the content of frame_layout and records the change on the back stack under the
        // new fragment's class name, so Back returns here. getActivity() must be non-null, so this
        // has to run while the fragment is attached.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }
}
