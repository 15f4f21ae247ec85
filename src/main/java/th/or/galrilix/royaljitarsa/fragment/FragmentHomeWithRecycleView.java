/*
 * Lists posts on the home screen in a RecyclerView, loading them page by page from one of three
 * network calls and drawing them through one adapter. onCreateView builds everything once, and
 * each onResume then picks the project listing when the stored volunteer flag is "0" and the
 * general feed otherwise; the friend-post button can load a third source. Every response goes
 * through callbackFeedAPI, which parses the JSON into parallel lists indexed by row position plus
 * maps keyed by the item id, then notifies the adapter. The offset field is a page index shared by
 * all loaders: a pull at the top resets it to 0 so the rows are replaced, and a pull at the bottom
 * increments it so the next page is appended. goToDetail and goToReport read the same lists to
 * open another fragment in the activity's frame_layout.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.Login03;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentHomeRecycleViewAdapter;
import th.or.galrilix.royaljitarsa.connection.FeedAPI;
import th.or.galrilix.royaljitarsa.connection.FriendFeedAPI;
import th.or.galrilix.royaljitarsa.connection.ProjectAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.listener.RecyclerTouchListener;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

public class FragmentHomeWithRecycleView extends Fragment {
    private String TAG = getClass().getSimpleName();

    View rootView;
    private RecyclerView listView;
    private FragmentHomeRecycleViewAdapter adapter;
    private ProgressBar progressBar;
    private SukhumvitTextView txtAllPost;
    private SukhumvitTextView txtFriendPost;
    private SukhumvitTextView txtTitle;

    private LinearLayout layoutTypePost;

    /**
     * Category sent with every project request; nothing in this class assigns it again, so the
     * project listing always asks for the home category.
     */
    private String categoryID = MyConfiguration.CATEGORY_HOME_ID;
    private String keyword = "";
    private String date = "";
    /**
     * Page index, not an item count: requests send limit * offset, so page 0 starts at item 0 and
     * page 3 at item 30. A value of 0 also tells callbackFeedAPI to replace the rows instead of
     * appending.
     */
    private int offset = 0;
    /**
     * Page size sent to the feed calls, and the factor that turns the page index into an item
     * offset.
     */
    private int limit = 10;

    /**
     * Parallel lists: entry n of each describes row n, so goToDetail and goToReport read every
     * list at the same position. callbackFeedAPI appends one entry per item to each list it fills
     * in the current mode, which keeps the positions aligned.
     */
    private ArrayList<String> categoryIDList;
    private ArrayList<String> idList;
    private ArrayList<String> nameList;
    private ArrayList<String> provinceList;
    private ArrayList<String> placeList;
    private ArrayList<String> dateList;
    private ArrayList<String> likeList;

    private ArrayList<String> memberIDList;
    private ArrayList<String> profileImageList;
    private ArrayList<String> postNameList;
    private ArrayList<String> typeFeedList;

    private ArrayList<String> shortDescriptionList;

    private ArrayList<String> publicLinkList;

    /**
     * Per-item lists keyed by the item id as a string (id 57 gives key "57"). This map is filled
     * for every item; the five maps below are filled only for project items.
     */
    private HashMap<String, ArrayList<String>> imageCoverMap;

    private HashMap<String, ArrayList<String>> imageMap;
    private HashMap<String, ArrayList<String>> youtubeMap;
    private HashMap<String, ArrayList<String>> descriptionMap;
    private HashMap<String, ArrayList<Integer>> typeIDMap;
    private HashMap<String, ArrayList<String>> typeMap;

    private AppPreference appPreference;
    /**
     * Copy of the volunteer flag, read once in initValue. The friend-post button checks this copy,
     * while onResume and callbackFeedAPI read the preference again on each call.
     */
    private String isVolunteer = "0";
    private FriendFeedAPI friendFeedAPI;
    private FeedAPI feedAPI;
    private ProjectAPI projectAPI;

    private SwipyRefreshLayout swipeRefreshLayout;


    public static FragmentHomeWithRecycleView newInstance() {
        FragmentHomeWithRecycleView fragment = new FragmentHomeWithRecycleView();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance and then reused, so returning from a
        // back-stack replace keeps the lists and the adapter. The calls must run in this order:
        // setUI hands the lists made in initValue to the adapter created in initUI, and
        // setListener needs the views found in initUI.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_with_recycle_view, container, false);
            addLog();
            initValue();
            initUI(rootView);
            setUI();
            setListener();
        }


        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d(TAG, "onResume");
        Log.d(TAG, "appPreference.getIsVolunteer().equals(\"0\"): " + appPreference.getIsVolunteer().equals("0"));
        // A flag of "0" selects the project listing; any other value loads the general feed. Both
        // branches request the page that offset currently points to.
        if (appPreference.getIsVolunteer().equals("0")) {
            callProjectAPI(keyword, date);
            layoutTypePost.setVisibility(View.GONE);
            setListener();
        } else {
            layoutTypePost.setVisibility(View.VISIBLE);
            listView.setClickable(false);
            connectFeedAPI();
        }

        // This runs after both branches, so the post-type bar ends up hidden on every resume,
        // whatever the branch set.
        layoutTypePost.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The reload at the next resume starts at the first page, which replaces the rows shown.
        offset = 0;
    }

    /**
     * Records a home-screen visit with Firebase Analytics through FirebaseLogTracking, once for
     * each view that is built.
     */
    private void addLog(){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking firebaseLogTracking = new FirebaseLogTracking(mFirebaseAnalytics);
        firebaseLogTracking.addLogActivity(getText(R.string.log_param_home).toString());
    }

    /**
     * Creates the empty collections before setUI passes them to the adapter, and caches the
     * volunteer flag from the preferences.
     */
    private void initValue() {
        categoryIDList = new ArrayList<>();
        idList = new ArrayList<>();
        nameList = new ArrayList<>();
        memberIDList = new ArrayList<>();
        profileImageList = new ArrayList<>();
        postNameList = new ArrayList<>();
        dateList = new ArrayList<>();
        provinceList = new ArrayList<>();
        placeList = new ArrayList<>();
        likeList = new ArrayList<>();
        typeFeedList = new ArrayList<>();
        shortDescriptionList = new ArrayList<>();
        publicLinkList = new ArrayList<>();

        imageCoverMap = new HashMap<>();

        imageMap = new HashMap<>();
        descriptionMap = new HashMap<>();
        youtubeMap = new HashMap<>();
        typeIDMap = new HashMap<>();
        typeMap = new HashMap<>();

        appPreference = new AppPreference(getActivity());
        isVolunteer = appPreference.getIsVolunteer();
    }

    /**
     * Finds the views and sets the list up as a vertical linear list with dividers. The adapter is
     * created here but attached only in setUI, once the data lists exist.
     */
    private void initUI(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        layoutTypePost = (LinearLayout) view.findViewById(R.id.layoutTypePost);
        txtAllPost = (SukhumvitTextView) view.findViewById(R.id.txtAllPost);
        txtFriendPost = (SukhumvitTextView) view.findViewById(R.id.txtFriendPost);

        txtTitle = (SukhumvitTextView) view.findViewById(R.id.txtTitle);

        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listView = (RecyclerView) view.findViewById(R.id.listView);

        adapter = new FragmentHomeRecycleViewAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

    }

    /**
     * Gives the adapter this fragment and the data lists it draws from, then attaches it. The
     * lists stay empty until callbackFeedAPI fills them and calls notifyDataSetChanged.
     */
    private void setUI() {
        txtTitle.setText(getText(R.string.fragment_home_txt_title));
        adapter.setFragment(this);
        adapter.setCategoryIDList(categoryIDList);
        adapter.setIDList(idList);
        adapter.setImageMap(imageMap);
        adapter.setImageCoverMap(imageCoverMap);
        adapter.setNameList(nameList);
        adapter.setDateList(dateList);
        adapter.setPostNameList(postNameList);
        adapter.setMemberIDList(memberIDList);
        adapter.setProfileImageList(profileImageList);
        adapter.setDescriptionList(shortDescriptionList);
        adapter.setLikeList(likeList);
        adapter.setTypeFeedList(typeFeedList);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        txtAllPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectFeedAPI();
            }
        });

        txtFriendPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the flag cached in initValue. A non-volunteer is sent to the Login03 screen
                // and the hosting activity is finished; anyone else gets the friend feed at the
                // current page.
                if (isVolunteer.equals("0")) {
                    Intent goToLogin = new Intent(FacebookSdk.getApplicationContext(), Login03.class);
                    startActivity(goToLogin);
                    getActivity().finish();
                } else {
                    connectFriendFeedAPI();
                }
            }
        });

        listView.addOnItemTouchListener(new RecyclerTouchListener(FacebookSdk.getApplicationContext(), listView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d(TAG, "idList.get(" + position + "): " + idList.get(position));
                Log.d(TAG, "typeIDMap.get(idList.get(.get(" + position + ")): " + typeIDMap.get(idList.get(position)));
                Bundle bundle = new Bundle();
                bundle.putString("title", getText(R.string.fragment_announcement_txt_title).toString());
                bundle.putString("name", nameList.get(position));
                bundle.putString("memberID", memberIDList.get(position));
                bundle.putString("profileImage", profileImageList.get(position));
                bundle.putString("postName", postNameList.get(position));
                bundle.putString("date", dateList.get(position));
                bundle.putString("like", likeList.get(position));
                bundle.putString("typeFeed", typeFeedList.get(position));
                bundle.putString("publicLink", publicLinkList.get(position));
                bundle.putStringArrayList("imageList", imageMap.get(idList.get(position)));
                bundle.putStringArrayList("youtubeList", youtubeMap.get(idList.get(position)));
                bundle.putStringArrayList("descriptionList", descriptionMap.get(idList.get(position)));
                bundle.putIntegerArrayList("typeIDList", typeIDMap.get(idList.get(position)));
                bundle.putStringArrayList("typeList", typeMap.get(idList.get(position)));
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh(SwipyRefreshLayoutDirection direction) {

                                                        Log.d(TAG, "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                                                        // A top pull starts again from page 0, so
                                                        // callbackFeedAPI clears the rows. A bottom pull
                                                        // asks for the next page, which is appended. For
                                                        // example, after two bottom pulls offset is 2 and
                                                        // the next request starts at item 20.
                                                        if (direction == SwipyRefreshLayoutDirection.TOP) {
                                                            offset = 0;
                                                            Log.d(TAG, "SwipyRefreshLayoutDirection.TOP");
                                                            Log.d(TAG, "SwipyRefreshLayoutDirection offset0: " + offset);
                                                        } else {
                                                            offset++;
                                                            Log.d(TAG, "SwipyRefreshLayoutDirection.BOTTOM");
                                                            Log.d(TAG, "SwipyRefreshLayoutDirection offset1: " + offset);
                                                        }
                                                        Log.d(TAG, "SwipyRefreshLayoutDirection offset2: " + offset);
                                                        // Reloads by reusing onResume, so the same flag
                                                        // check picks the project listing or the general
                                                        // feed for the new page. A refresh after the friend
                                                        // feed therefore loads one of those two and not the
                                                        // friend feed.
                                                        onResume();
                                                    }
                                                }

        );
    }
    /**
     * Requests one page of projects. It sends the home category, the stored user id and profile
     * image, the current year and month from getDate, and an item offset derived from the page
     * index.
     */
    private void callProjectAPI(String keyword, String date) {
        projectAPI = new ProjectAPI();
        projectAPI.setCategoryID(categoryID);
        projectAPI.setUserID(AppPreference.getInstance(getActivity().getApplicationContext()).getUserID());
        projectAPI.setLimit(MyConfiguration.PROJECT_LIMIT_PER_PAGE);
        // Item offset built from the page index and the field limit; page 1 gives "10".
        projectAPI.setOffset("" + limit * offset);
        projectAPI.setDate(getDate());
        projectAPI.setProfileImage(AppPreference.getInstance(getActivity()).getProfileImage());
        projectAPI.setListener(new ProjectAPI.ProjectAPIListener() {
            @Override
            public void onProjectAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProjectAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                // Stops the swipe indicator when this load came from a pull, then hands the body
                // to the shared parser.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                callbackFeedAPI(result);

            }
        });
        projectAPI.execute("");
    }
    /**
     * Empties every list and map in place instead of replacing them, so the references passed in
     * setUI stay the ones that are filled later. It runs only for a first-page response.
     */
    private void clearData(){
        categoryIDList.clear();
        idList.clear();
        nameList.clear();
        memberIDList.clear();
        profileImageList.clear();
        postNameList.clear();
        dateList.clear();
        provinceList.clear();
        placeList.clear();
        likeList.clear();
        typeFeedList.clear();
        shortDescriptionList.clear();
        publicLinkList.clear();

        imageCoverMap.clear();

        imageMap.clear();
        descriptionMap.clear();
        youtubeMap.clear();
        typeIDMap.clear();
        typeMap.clear();
    }
    /**
     * Builds the year, a dash and the month with no zero padding. Calendar.MONTH counts from 0,
     * hence the +1: a MONTH value of 2 gives "<year>-3".
     */
    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Opens the detail screen for the row at position. Scalar fields come from the parallel lists
     * and media from the maps keyed by that row's id, so position must be within the current rows.
     */
    public  void  goToDetail(int position){
        Bundle bundle = new Bundle();
        bundle.putString("title", getText(R.string.fragment_announcement_txt_title).toString());
        bundle.putString("name", nameList.get(position));
        bundle.putString("memberID", memberIDList.get(position));
        bundle.putString("profileImage", profileImageList.get(position));
        bundle.putString("postName", postNameList.get(position));
        bundle.putString("date", dateList.get(position));
        bundle.putString("like", likeList.get(position));
        bundle.putString("typeFeed", typeFeedList.get(position));
        bundle.putString("publicLink", publicLinkList.get(position));
        // These five maps are filled only for project items, so for rows loaded from a feed each
        // of these entries is null.
        bundle.putStringArrayList("imageList", imageMap.get(idList.get(position)));
        bundle.putStringArrayList("youtubeList", youtubeMap.get(idList.get(position)));
        bundle.putStringArrayList("descriptionList", descriptionMap.get(idList.get(position)));
        bundle.putIntegerArrayList("typeIDList", typeIDMap.get(idList.get(position)));
        bundle.putStringArrayList("typeList", typeMap.get(idList.get(position)));



        // Replaces the content frame and adds the change to the back stack, so Back returns to
        // this fragment with its cached view, reloaded from the first page.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentAnnouncementDetail.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens the report screen for the row at position, passing its id and title, and adds the
     * replace to the back stack the same way goToDetail does.
     */
    public void goToReport(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("topicID", idList.get(position));
        bundle.putString("topicName",nameList.get(position));
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentReport.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Loads one page of the general feed using the stored user id, email and login token, with a
     * page size of limit and an item offset of limit * offset.
     */
    private void connectFeedAPI() {
        feedAPI = new FeedAPI();
        feedAPI.setMemberID(appPreference.getUserID());
        feedAPI.setEmail(appPreference.getEmail());
        feedAPI.setToken(appPreference.getTokenLogin());
        feedAPI.setLimit(limit + "");
        feedAPI.setOffset((limit * offset) + "");

        feedAPI.setListener(new FeedAPI.FeedAPIListener() {
            @Override
            public void onFeedAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFeedAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                callbackFeedAPI(result);
            }
        });
        feedAPI.execute("");
    }

    /**
     * Builds the same request as connectFeedAPI but for the friend feed. Its result goes through
     * the same parser, so the rows are replaced or appended according to the current offset.
     */
    private void connectFriendFeedAPI() {
        friendFeedAPI = new FriendFeedAPI();
        friendFeedAPI.setMemberID(appPreference.getUserID());
        friendFeedAPI.setEmail(appPreference.getEmail());
        friendFeedAPI.setToken(appPreference.getTokenLogin());
        friendFeedAPI.setLimit(limit + "");
        friendFeedAPI.setOffset((limit * offset) + "");

        friendFeedAPI.setListener(new FriendFeedAPI.FriendFeedAPIListener() {
            @Override
            public void onFriendFeedAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendFeedAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackFeedAPI(result);
            }
        });
        friendFeedAPI.execute("");
    }

    /**
     * Parses a response from any of the three loaders into the shared collections and then
     * refreshes the adapter. status_detail is only logged, and rows are added only when the status
     * is 200.
     */
    private void callbackFeedAPI(String result) {
        Log.d(TAG, "result: " + result);
        try {
            JSONObject resultJSON = new JSONObject(result);
            int status = resultJSON.optInt("status");
            String statusDetail = resultJSON.optString("status_detail");
            Log.d(TAG, "statusDetail: " + statusDetail);

            // A first page replaces the lists; later pages are appended
            if(offset==0){
                clearData();
            }

            // The clearing above runs before this check, so a first-page response with any other
            // status leaves the list empty.
            if (status == 200) {
                JSONArray content = resultJSON.optJSONArray("content");
                // Each element of content becomes one row, appended at the end of every collection
                // filled below.
                for (int i = 0; i < content.length(); i++) {
                    // optInt gives 0 when the id is missing, so such items share the key "0". With
                    // a repeated id, the later map puts replace the earlier item's lists while
                    // both rows stay in the lists.
                    idList.add(content.optJSONObject(i).optInt("id") + "");
                    String id = idList.get(idList.size() - 1);
                    nameList.add(content.optJSONObject(i).optString("title"));
                    // Only the first province of each item is kept; an item without one gets "".
                    provinceList.add(Utils.provinceName(content.optJSONObject(i)));
                    likeList.add(content.optJSONObject(i).optString("like_count"));
                    typeFeedList.add(content.optJSONObject(i).optString("type_feed"));

                    ArrayList<String> imageCoverList = new ArrayList<>();
                    JSONArray imageCover = content.optJSONObject(i).optJSONArray("image_cover");
                    // Keeps the source of the lg size of each cover image, in cover order.
                    for (int j = 0; j < imageCover.length(); j++) {
                        imageCoverList.add(imageCover.optJSONObject(j).optJSONObject("lg").optString("source"));
                    }
                    imageCoverMap.put(id, imageCoverList);

                    // Project items get fixed member fields (empty id and image, the app name as
                    // poster) so they fill the same lists as feed items and the positions stay
                    // aligned. Feed items instead get an empty link and description. Only project
                    // items add to categoryIDList and placeList.
                    if (appPreference.getIsVolunteer().equals("0")) {
                        categoryIDList.add(content.optJSONObject(i).optInt("category_id") + "");
                        memberIDList.add("");
                        profileImageList.add("");
                        postNameList.add(getActivity().getText(R.string.app_name).toString());
                        dateList.add(content.optJSONObject(i).optString("project_date"));
                        placeList.add(content.optJSONObject(i).optString("place"));
                        shortDescriptionList.add(content.optJSONObject(i).optString("short_description"));
                        publicLinkList.add(content.optJSONObject(i).optString("public_link"));
                    } else {
                        dateList.add(content.optJSONObject(i).optString("schedule_date"));
                        memberIDList.add(content.optJSONObject(i).optString("member_id"));
                        profileImageList.add(content.optJSONObject(i).optString("profile_image"));
                        postNameList.add(content.optJSONObject(i).optString("member_name"));
                        publicLinkList.add("");
                        shortDescriptionList.add("");

                    }

                    // Detail sections are collected only for project items; feed items get no
                    // entry in these five maps.
                    if (appPreference.getIsVolunteer().equals("0")) {
                        ArrayList<String> imageList = new ArrayList<>();
                        ArrayList<String> youtubeList = new ArrayList<>();
                        ArrayList<String> descriptionList = new ArrayList<>();
                        ArrayList<Integer> typeIDList = new ArrayList<>();
                        ArrayList<String> typeList = new ArrayList<>();

                        JSONArray detail = content.optJSONObject(i).optJSONArray("detail");
                        for (int j = 0; j < detail.length(); j++) {
                            typeIDList.add(detail.optJSONObject(j).optInt("type_id"));
                            typeList.add(detail.optJSONObject(j).optString("type"));
                            // A section without an image, or without an lg size, makes
                            // optJSONObject return null and the chained call throws. The catch
                            // adds "" so imageList keeps one entry per section, in step with the
                            // other four lists.
                            try{
                                imageList.add(detail.optJSONObject(j).optJSONObject("image").optJSONObject("lg").optString("source"));

                            }catch (Exception e){
                                imageList.add("");
                            }

                            youtubeList.add(detail.optJSONObject(j).optString("youtube"));
                            descriptionList.add(detail.optJSONObject(j).optString("discription"));
                        }

                        Log.d(TAG, "typeIDMap: " + id + ", " + typeIDList.size());

                        // Stored under the row's id so goToDetail can find them from the id list.
                        // Each of the five lists holds one entry per detail section, in section
                        // order.
                        typeIDMap.put(id, typeIDList);
                        typeMap.put(id, typeList);

                        imageMap.put(id, imageList);
                        youtubeMap.put(id, youtubeList);
                        descriptionMap.put(id,descriptionList);
                    }
                }
            }
        } catch (JSONException e) {
        }
        Log.d(TAG, "nameList.size(): " + nameList.size());
        for (int i = 0; i < nameList.size(); i++) {
            Log.d(TAG, "nameList: " + nameList.get(i));
        }
        // Runs after any outcome. A body that is not valid JSON throws before the clearing step,
        // so the earlier rows stay on screen.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only logs and stops the swipe indicator through onItemsLoadComplete; it loads no data.
     */
    void refreshItems() {
        Log.d(TAG, "refreshItems");
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        Log.d(TAG, "onItemsLoadComplete");
        swipeRefreshLayout.setRefreshing(false);
    }
}
