/*
 * Shows the signed-in member's join history in a list that can be pulled from either end to
 * reload. onCreateView inflates the layout, logs the screen to Firebase Analytics, builds empty
 * lists and month names, binds the lists to the adapter, wires the pull listener and starts a
 * JoinAPI request. Each response clears the shared lists, refills them from the JSON "data" array
 * and redraws the list, so rows are replaced rather than appended. Dates are rewritten by
 * convertDate into a Thai month name and a Buddhist Era year.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentJoinHistoryListAdapter;
import th.or.galrilix.royaljitarsa.connection.JoinAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;

public class FragmentJoinHistory extends Fragment {

    private String TAG = this.getClass().getSimpleName();
    
    /**
     * Filled from AppPreference in initValue; connectJoinAPI reads the user ID from preferences
     * again rather than using this field.
     */
    private String memberID = "";

    private AppPreference appPreference;
    private ProgressBar progressBar;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private FragmentJoinHistoryListAdapter adapter;
    private ArrayList<String> joinRegistDateList;
    private ArrayList<String> joinProjectNameList;
    private ArrayList<String> joinUnitNameList;
    private ArrayList<String> joinRegistStatus;

    /**
     * Month names come from string-array resources; convertDate indexes monthTHList by month
     * number minus one, so month_th needs twelve entries in calendar order.
     */
    private String[] arrMonthEN;
    private String[] arrMonthTH;
    private ArrayList<String> monthENList;
    private ArrayList<String> monthTHList;

    private int limit = 10;
    /**
     * Reset to 0 by a top pull and raised by one on each bottom pull.
     */
    private int offset = 0;

    private JoinAPI joinAPI;

    public FragmentJoinHistory() {
        super();
    }

    public static FragmentJoinHistory newInstance() {
        FragmentJoinHistory fragment = new FragmentJoinHistory();
        return fragment;
    }

    public static FragmentJoinHistory newInstance(Bundle bundle) {
        FragmentJoinHistory fragment = new FragmentJoinHistory();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save, container, false);
        addLog();
        initValue();
        initUI(view);
        setUI();
        setListener();
        connectJoinAPI();
        return view;
    }
    
    private void addLog() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking firebaseLogTracking = new FirebaseLogTracking(firebaseAnalytics);
        firebaseLogTracking.addLogActivity(getText(R.string.fragment_me_history_txt_history_jitarsa).toString());
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        memberID = appPreference.getUserID();

        joinRegistDateList = new ArrayList<>();
        joinProjectNameList = new ArrayList<>();
        joinUnitNameList = new ArrayList<>();
        joinRegistStatus = new ArrayList<>();

        arrMonthEN = getResources().getStringArray(R.array.month_en);
        arrMonthTH = getResources().getStringArray(R.array.month_th);
        monthENList = new ArrayList<>(Arrays.asList(arrMonthEN));
        monthTHList = new ArrayList<>(Arrays.asList(arrMonthTH));
    }

    private void clearData() {
        joinRegistDateList.clear();
        joinProjectNameList.clear();
        joinUnitNameList.clear();
        joinRegistStatus.clear();
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        listView = view.findViewById(R.id.listView);

        adapter = new FragmentJoinHistoryListAdapter(getActivity());
    }

    private void setUI() {
        adapter.setNameList(joinProjectNameList);
        adapter.setProjectList(joinProjectNameList);
        adapter.setDateList(joinRegistDateList);
        adapter.notifyDataSetChanged();

        listView.setAdapter(adapter);
        listView.invalidateViews();
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top resets offset to 0, and a pull from the bottom adds one;
                // either way a fresh request is sent.
                Log.d(TAG, "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    offset = 0;
                    Log.d(TAG, "SwipyRefreshLayoutDirection.TOP");
                    Log.d(TAG, "SwipyRefreshLayoutDirection offset0: " + offset);
                } else {
                    offset = offset + 1;
                    Log.d(TAG, "SwipyRefreshLayoutDirection.BOTTOM");
                    Log.d(TAG, "SwipyRefreshLayoutDirection offset1: " + offset);
                }
                Log.d(TAG, "SwipyRefreshLayoutDirection offset2: " + offset);
                connectJoinAPI();
            }
        });
    }

    private void connectJoinAPI() {
        // A new JoinAPI is built on every call, with the user ID and token read from preferences
        // each time, so a changed login is picked up on the next refresh.
        joinAPI = new JoinAPI();
        joinAPI.setMemberID(appPreference.getUserID());
        joinAPI.setToken(appPreference.getTokenLogin());
        joinAPI.setListener(new JoinAPI.JoinAPIListener() {
            @Override
            public void onJoinAPIPreExecuteConcluded() {

            }

            @Override
            public void onJoinAPIPostExecuteConcluded(String result) {
                // The spinners are stopped before parsing so they stop even when the response
                // cannot be parsed.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optJSONArray returns null when "data" is absent or not an array;
                    // jsonArray.length() then throws, the catch below logs it, and the lists stay
                    // empty because they were already cleared.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");

                    joinRegistDateList.clear();
                    joinProjectNameList.clear();
                    joinUnitNameList.clear();
                    joinRegistStatus.clear();

                    // optString gives an empty string for a missing field. convertDate runs first
                    // in each pass, so if it throws, that item adds nothing to any list, the loop
                    // stops, and earlier items remain.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        joinRegistDateList.add(convertDate(jsonArray.optJSONObject(i).optString("date")));
                        joinProjectNameList.add(jsonArray.optJSONObject(i).optString("project_name"));
                        joinUnitNameList.add(jsonArray.optJSONObject(i).optString("place"));
                        joinRegistStatus.add(jsonArray.optJSONObject(i).optString("status"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }

                // Runs after both success and failure, so the list always shows whatever the lists
                // hold after this response.
                adapter.setDateList(joinRegistDateList);
                adapter.setProjectList(joinProjectNameList);
                adapter.setNameList(joinProjectNameList);
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });
        joinAPI.execute("");
    }

    // Turns "yyyy-MM-dd" into "day <Thai month name> <Buddhist Era year>".
    private String convertDate(String date) {

        // Splitting on "-" needs at least three parts; input such as "" throws
        // ArrayIndexOutOfBoundsException, and connectJoinAPI's callback catches it.
        String year = date.split("-")[0];
        String month = date.split("-")[1];
        String day = date.split("-")[2];
        Log.d(TAG, "year: " + year);
        Log.d(TAG, "month: " + month);
        Log.d(TAG, "day: " + day);

        // Example: "2019-03-05" gives month index 3 - 1 = 2 and year 2019 + 543 = 2562, so the
        // result is "05", the third month_th entry, then "2562". The day keeps its leading zero
        // because it is never parsed.
        String newDate = day + " " + monthTHList.get(Integer.parseInt(month) - 1) + " " + (Integer.parseInt(year) + 543);
        Log.d(TAG, "newDate: " + newDate);
        return newDate;
    }

}
