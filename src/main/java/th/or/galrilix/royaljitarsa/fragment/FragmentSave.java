/*
 * Shows the signed-in member's saved news items as a paged list and opens the full item when a row
 * is tapped. onCreateView reads the member ID, builds five parallel lists, hands three of them to
 * the adapter and asks for the first page of favorites. A pull at the top reloads page 0 and a
 * pull at the bottom asks for the next page. callbackFavoriteAPI replaces the rows on page 0 and
 * appends them otherwise. A tap fetches the project detail, packs it into a Bundle together with
 * the matching favorite entry ID, and replaces this screen with FragmentAnnouncementDetail on the
 * back stack.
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
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentSaveListAdapter;
import th.or.galrilix.royaljitarsa.connection.FavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.ProjectDetailAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;

public class FragmentSave extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private ListView listView;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private FragmentSaveListAdapter adapter;

    private AppPreference appPreference;
    private FavoriteAPI favoriteAPI;
    private ProjectDetailAPI projectDetailAPI;

    /**
     * Read from AppPreference in initValue and sent with every favorites request. It stays ""
     * until initValue runs.
     */
    private String memberID = "";

    /**
     * Favorite entry IDs. They run parallel to the four news lists below: index i in all five
     * lists describes the same saved item, because callbackFavoriteAPI appends to each list in the
     * same loop pass.
     */
    private ArrayList<String> idList;

    /**
     * News IDs in row order. A row click reads this list by position, and the detail callback
     * looks up the reply's id here to find the matching entry in idList.
     */
    private ArrayList<String> newsIDList;
    private ArrayList<String> newsTitleList;
    private ArrayList<String> newsCreator;
    private ArrayList<String> newsCreateDateTime;

    /**
     * offset counts pages, not items. The request offset is limit times offset, so page index 2
     * sends "20" and asks for items 20 to 29.
     */
    private int limit = 10;
    private int offset = 0;

    /**
     * No arguments Bundle is set, and this fragment reads nothing from getArguments.
     */
    public static FragmentSave newInstance() {
        FragmentSave fragment = new FragmentSave();
        return fragment;
    }

    public FragmentSave() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save, container, false);

        // Order matters here: initValue must create the lists before setUI hands them to the
        // adapter, and initUI must find the views before setUI and setListener use them. The first
        // request is sent last, after the adapter and listeners are in place.
        addLog();
        initValue();
        initUI(view);
        setUI();
        setListener();

        connectFavoriteAPI();
        return view;
    }

    /**
     * Logs one visit to this screen with Firebase Analytics, passing the label from the
     * log_param_save string resource to FirebaseLogTracking.
     */
    private void addLog() {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking firebaseLogTracking = new FirebaseLogTracking(firebaseAnalytics);
        firebaseLogTracking.addLogActivity(getText(R.string.log_param_save).toString());
    }

    private void initValue() {
        appPreference = new AppPreference(getActivity());
        memberID = appPreference.getUserID();
        // The lists are built empty with the view, so paging starts again at the first page.
        offset = 0;
        idList = new ArrayList<>();
        newsIDList = new ArrayList<>();
        newsTitleList = new ArrayList<>();
        newsCreator = new ArrayList<>();
        newsCreateDateTime = new ArrayList<>();
    }

    /**
     * Empties the lists in place, so they stay the same list objects that setUI handed to the
     * adapter.
     */
    private void clearData() {
        idList.clear();
        newsIDList.clear();
        newsTitleList.clear();
        newsCreator.clear();
        newsCreateDateTime.clear();
    }

    private void initUI(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter is created here but is bound to the ListView only in setUI.
        adapter = new FragmentSaveListAdapter(getActivity());
    }

    /**
     * Only the date, creator and title lists go to the adapter. idList and newsIDList stay in the
     * fragment for click handling and the favorite lookup.
     */
    private void setUI() {
        adapter.setListView(listView);
        adapter.setDateList(newsCreateDateTime);
        adapter.setNameList(newsCreator);
        adapter.setProjectList(newsTitleList);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.invalidateViews();
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {

                        Log.d(TAG, "Refresh triggered at "
                                + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

                        // Pull from top reloads the first page, pull from bottom loads the next one
                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                            offset = 0;
                            Log.d(TAG, "SwipyRefreshLayoutDirection.TOP");
                            Log.d(TAG, "SwipyRefreshLayoutDirection offset0: " + offset);
                        } else {
                            // The bottom pull moves to the next page. From page 0 this makes
                            // offset 1, so the request sends "10".
                            offset ++;
                            Log.d(TAG, "SwipyRefreshLayoutDirection.BOTTOM");
                            Log.d(TAG, "SwipyRefreshLayoutDirection offset1: " + offset);
                        }

                        Log.d(TAG, "SwipyRefreshLayoutDirection offset2: " + offset);
                        // Both directions send the same request. callbackFavoriteAPI decides from
                        // offset whether to replace the rows or append to them.
                        connectFavoriteAPI();
                    }
                }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes newsIDList directly, because rows appear in the same order
                // in which the lists were filled.
                connectProjectDetailAPI(newsIDList.get(position));
            }
        });
    }

    /**
     * Builds a new request on each call, carrying the member ID, the login token, the page size
     * and the item offset of the current page, and runs it with execute.
     */
    private void connectFavoriteAPI() {

        favoriteAPI = new FavoriteAPI();
        favoriteAPI.setMemberID(memberID);
        favoriteAPI.setToken(appPreference.getTokenLogin());
        favoriteAPI.setLimit("" + limit);
        favoriteAPI.setOffset("" + (limit * offset));
        favoriteAPI.setListener(new FavoriteAPI.FavoriteAPIListener() {
            @Override
            public void onFavoriteAPIPreExecuteConcluded() {

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFavoriteAPIPostExecuteConcluded(String result) {

                // The spinner and the refresh indicator are reset before the isAdded check, so
                // they stop even when the reply is then dropped.
                progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                callbackFavoriteAPI(result);
            }
        });
        favoriteAPI.execute("");
    }

    /**
     * Parses a favorites reply of the form {status, message, data:[…]}. A status of 200 appends
     * one entry per data item. Any other status shows the message as a toast.
     */
    private void callbackFavoriteAPI(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            // Page 0 is cleared even when the status is not 200, so a failed first-page reply
            // leaves the list empty and only the toast is shown.
            if (offset == 0) {
                clearData();
                adapter.notifyDataSetChanged();
            }

            if (status == 200) {

                JSONArray dataJsonArray = jsonObject.optJSONArray("data");
                // Each item is read once per field and appended to all five lists in the same
                // pass, which keeps the lists the same length and aligned by index.
                for (int j=0; j<dataJsonArray.length(); j++) {

                    idList.add(dataJsonArray.optJSONObject(j).optString("id"));
                    newsIDList.add(dataJsonArray.optJSONObject(j).optString("news_id"));
                    newsTitleList.add(dataJsonArray.optJSONObject(j).optString("news_title"));
                    newsCreator.add(dataJsonArray.optJSONObject(j).optString("news_creator"));
                    newsCreateDateTime.add(dataJsonArray.optJSONObject(j).optString("news_create_datetime"));
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is notified even after a JSONException. In that case the rows are left as
        // they were, or empty if page 0 had just been cleared.
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches one project by its news ID. The result goes to callbackProjectDetailAPI only while
     * this fragment is still attached.
     */
    private void connectProjectDetailAPI(String projectID) {

        projectDetailAPI = new ProjectDetailAPI();
        projectDetailAPI.setProjectID(projectID);
        projectDetailAPI.setListener(new ProjectDetailAPI.ProjectDetailAPIListener() {
            @Override
            public void onProjectDetailAPIPreExecuteConcluded() {

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProjectDetailAPIPostExecuteConcluded(String result) {

                progressBar.setVisibility(View.GONE);
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                callbackProjectDetailAPI(result);
            }
        });
        projectDetailAPI.execute("");
    }

    /**
     * Turns the first item of the reply's "content" array into the Bundle that
     * FragmentAnnouncementDetail reads. On a status other than 200 it only shows the message as a
     * toast.
     */
    private void callbackProjectDetailAPI(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            if (status == 200) {

                JSONArray contentJsonArray = jsonObject.optJSONArray("content");
                Bundle bundle = new Bundle();
                bundle.putString("title", getText(R.string.menu_save).toString());
                // The first content item is the only one read.
                bundle.putString("id", contentJsonArray.optJSONObject(0).optString("id"));
                bundle.putString("name", contentJsonArray.optJSONObject(0).optString("title"));
                bundle.putString("date", contentJsonArray.optJSONObject(0).optString("project_date"));
                bundle.putString("like", contentJsonArray.optJSONObject(0).optString("like_count"));
                bundle.putString("publicLink", contentJsonArray.optJSONObject(0).optString("public_link"));
                bundle.putString("createDateTimeList", contentJsonArray.optJSONObject(0).optString("schedule_date"));
                // likeStatus and favoriteStatus are set to true without reading the reply, since
                // every row here came from the favorites reply.
                bundle.putBoolean("likeStatus", true);
                // Favorite entry ID belonging to the opened news item
                bundle.putString("favoriteID", idList.get(newsIDList.indexOf(contentJsonArray.optJSONObject(0).optString("id"))));
                bundle.putBoolean("favoriteStatus", true);

                ArrayList<Integer> typeIDList = new ArrayList<>();
                ArrayList<String> typeList = new ArrayList<>();
                ArrayList<String> imageList = new ArrayList<>();
                ArrayList<String> youtubeList = new ArrayList<>();
                ArrayList<String> descriptionList = new ArrayList<>();
                JSONArray detailJsonArray = contentJsonArray.optJSONObject(0).optJSONArray("detail");
                for (int j=0; j<detailJsonArray.length(); j++) {

                    typeIDList.add(detailJsonArray.optJSONObject(j).optInt("type_id"));
                    typeList.add(detailJsonArray.optJSONObject(j).optString("type"));
                    // If "image" or "lg" is missing, optJSONObject returns null and the chained
                    // call throws. The catch then adds "", which keeps imageList the same length
                    // as the other detail lists, so index j still lines up.
                    try {
                        imageList.add(detailJsonArray.optJSONObject(j).optJSONObject("image").optJSONObject("lg").optString("source"));
                    } catch (Exception e) {
                        imageList.add("");
                    }
                    youtubeList.add(detailJsonArray.optJSONObject(j).optString("youtube"));
                    descriptionList.add(detailJsonArray.optJSONObject(j).optString("discription"));
                }
                bundle.putStringArrayList("imageList", imageList);
                bundle.putStringArrayList("youtubeList", youtubeList);
                bundle.putStringArrayList("descriptionList", descriptionList);
                bundle.putIntegerArrayList("typeIDList", typeIDList);
                bundle.putStringArrayList("typeList", typeList);

                // Detail replaces this fragment inside frame_layout and is pushed onto the back
                // stack. Going back recreates this view, and onCreateView then reloads from page
                // 0.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, FragmentAnnouncementDetail.newInstance(bundle));
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException | NullPointerException e) {
            // A NullPointerException comes from a reply without "content", with it empty, or
            // with an item without "detail".
            e.printStackTrace();
        }
    }
}
