/*
 * Home feed: a list of posts loaded page by page from one of three remote sources and drawn by a
 * shared list adapter. The stored volunteer flag picks the source. With "0" the project list is
 * fetched and the post-type bar is hidden; otherwise the bar lets the user pick all posts or
 * friends' posts. Every request uses limit and offset, and all three responses pass through
 * callbackFeedAPI, which fills parallel lists and per-id maps that the adapter and click handlers
 * read by row index. Row taps and the public goTo methods open detail, comment and report screens
 * by replacing frame_layout and pushing the change onto the back stack.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import th.or.galrilix.royaljitarsa.adapter.FragmentHomeListAdapter;
import th.or.galrilix.royaljitarsa.connection.FeedAPI;
import th.or.galrilix.royaljitarsa.connection.FriendFeedAPI;
import th.or.galrilix.royaljitarsa.connection.ProjectAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

public class FragmentHome extends Fragment {

    private String TAG = this.getClass().getSimpleName();


    /**
     * Category sent with each project request, so only the not-logged-in path uses it.
     */
    private String categoryID = MyConfiguration.CATEGORY_HOME_ID;

    private String keyword = "";

    /**
     * Passed to callProjectAPI together with keyword, but the request takes its date from
     * getDate().
     */
    private String date = "";
    /**
     * Page size, sent as the limit of every request.
     */
    private int limit = 10;
    /**
     * Page number, not a row count: each request sends limit * offset as its offset, so page 2
     * with limit 10 asks for rows from 20. When it is zero, callbackFeedAPI replaces the rows
     * instead of appending.
     */
    private int offset = 0;
    /**
     * The chosen tab, so a resume or a pull reloads the feed the user last picked.
     */
    private boolean isFeedAPI = true;

    private AppPreference appPreference;

    private ProjectAPI projectAPI;
    private FeedAPI feedAPI;
    private FriendFeedAPI friendFeedAPI;

    //UI
    private ProgressBar progressBar;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private FragmentHomeListAdapter adapter;

    private LinearLayout layoutTypePost;
    private SukhumvitTextView txtTitle, txtAllPost, txtFriendPost;

    /**
     * Parallel lists: row i is built from index i of each of these, so each list read per row must
     * get one entry per item. categoryIDList and placeList are filled only for the project feed.
     */
    private ArrayList<String> categoryIDList;
    private ArrayList<String> idList;
    private ArrayList<String> nameList;
    private ArrayList<String> memberIDList;
    private ArrayList<String> profileImageList;
    private ArrayList<String> postNameList;
    private ArrayList<String> dateList;
    private ArrayList<String> provinceList;
    private ArrayList<String> placeList;
    private ArrayList<String> likeList;
    private ArrayList<String> typeFeedList;
    private ArrayList<String> shortDescriptionList;
    private ArrayList<String> commentCountList;
    private ArrayList<String> publicLinkList;
    private ArrayList<Boolean> likeStatusList;
    /**
     * Keyed by the post id as a string, so a later item with the same id replaces the earlier
     * item's covers.
     */
    private HashMap<String, ArrayList<String>> imageCoverMap;

    //Detail
    private HashMap<String, ArrayList<String>> imageMap;
    /**
     * Like imageMap above, these detail maps are keyed by post id. For one post, index j of each
     * detail list comes from element j of its detail array.
     */
    private HashMap<String, ArrayList<String>> descriptionMap;
    private HashMap<String, ArrayList<String>> youtubeMap;
    private HashMap<String, ArrayList<Integer>> typeIDMap;
    private HashMap<String, ArrayList<String>> typeMap;
    //End Detail

    View rootView;

    public static FragmentHome newInstance() {
        return new FragmentHome();
    }

    /**
     * The inflated view is kept in rootView and returned again when the fragment comes back from
     * the back stack. Setup therefore runs once per instance, and the loaded rows, offset and
     * chosen tab survive a trip to a detail screen and back.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);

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

        // Read fresh on every resume, so a login or logout elsewhere takes effect here. Every
        // resume reloads from the first page, which replaces the rows shown.
        offset = 0;
        // A volunteer flag of "0" means no login. That branch shows projects and calls setListener
        // again, which restores the row click handler that the logged-in branch replaces.
        boolean isNotLogin = appPreference.getIsVolunteer().equals("0");
        Log.d(TAG, "appPreference.getIsVolunteer().equals(\"0\"): " + isNotLogin);
        if (isNotLogin) {
            callProjectAPI(keyword, date);
            layoutTypePost.setVisibility(View.GONE);
            setListener();
        } else {
            layoutTypePost.setVisibility(View.VISIBLE);

            // Replaces the row listener with one that does nothing, so while logged in, neither
            // row taps nor goToDetail open a screen.
            listView.setClickable(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                }
            });

            // Reloads page zero of whichever tab was picked last.
            if (isFeedAPI) {
                connectFeedAPI();
            } else {
                connectFriendFeedAPI();
            }
        }
    }

    /**
     * Records a home-screen visit; it runs only from the first onCreateView, because later calls
     * reuse rootView.
     */
    private void addLog() {
        FirebaseLogTracking logTracking = new FirebaseLogTracking(FirebaseAnalytics.getInstance(getActivity()));
        logTracking.addLogActivity(getText(R.string.log_param_home).toString());
    }

    /**
     * Creates the containers once. setUI hands these same objects to the adapter, and clearData
     * and callbackFeedAPI change them in place rather than assigning new ones.
     */
    private void initValue() {
        this.categoryIDList = new ArrayList<>();
        this.idList = new ArrayList<>();
        this.nameList = new ArrayList<>();
        this.memberIDList = new ArrayList<>();
        this.profileImageList = new ArrayList<>();
        this.postNameList = new ArrayList<>();
        this.dateList = new ArrayList<>();
        this.provinceList = new ArrayList<>();
        this.placeList = new ArrayList<>();
        this.likeList = new ArrayList<>();
        this.typeFeedList = new ArrayList<>();
        this.shortDescriptionList = new ArrayList<>();
        this.publicLinkList = new ArrayList<>();
        this.likeStatusList = new ArrayList<>();
        this.commentCountList = new ArrayList<>();
        this.imageCoverMap = new HashMap<>();
        //Detail
        this.imageMap = new HashMap<>();
        this.descriptionMap = new HashMap<>();
        this.youtubeMap = new HashMap<>();
        this.typeIDMap = new HashMap<>();
        this.typeMap = new HashMap<>();
        //End Detail
        this.appPreference = new AppPreference(getActivity());
    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.layoutTypePost = (LinearLayout) rootView.findViewById(R.id.layoutTypePost);
        this.txtAllPost = (SukhumvitTextView) rootView.findViewById(R.id.txtAllPost);
        this.txtFriendPost = (SukhumvitTextView) rootView.findViewById(R.id.txtFriendPost);

        this.txtTitle = (SukhumvitTextView) rootView.findViewById(R.id.txtTitle);
        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new FragmentHomeListAdapter(getActivity());
    }

    /**
     * Only some containers go to the adapter. publicLinkList, commentCountList and the youtube,
     * description and type maps are read here only, by the row click handler and goToComment.
     */
    private void setUI() {
        this.txtTitle.setText(getText(R.string.fragment_home_txt_title));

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
        adapter.setLikeStatusList(likeStatusList);

        listView.setAdapter(adapter);
    }

    private void setListener() {

        // Switching tabs restarts at page zero, so the response replaces the other tab's rows.
        this.txtAllPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAllPost.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                txtAllPost.setTextColor(Color.WHITE);
                txtFriendPost.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txtFriendPost.setTextColor(Color.BLACK);
                isFeedAPI = true;
                offset = 0;
                connectFeedAPI();
            }
        });

        this.txtFriendPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFriendPost.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                txtFriendPost.setTextColor(Color.WHITE);
                txtAllPost.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txtAllPost.setTextColor(Color.BLACK);

                // Picking friends' posts without a login opens the login screen and finishes the
                // host activity instead of loading; the tab colours have already switched by then.
                boolean isNotLogin = appPreference.getIsVolunteer().equals("0");
                if (isNotLogin) {
                    Intent intent = new Intent(FacebookSdk.getApplicationContext(), Login03.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    isFeedAPI = false;
                    offset = 0;
                    connectFriendFeedAPI();
                }
            }
        });

        // The position indexes the parallel lists, and the detail lists are found through the post
        // id at that position in idList.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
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
                bundle.putBoolean("likeStatus", likeStatusList.get(position));

                bundle.putStringArrayList("imageList", imageMap.get(idList.get(position)));
                bundle.putStringArrayList("youtubeList", youtubeMap.get(idList.get(position)));
                bundle.putStringArrayList("descriptionList", descriptionMap.get(idList.get(position)));
                bundle.putIntegerArrayList("typeIDList", typeIDMap.get(idList.get(position)));
                bundle.putStringArrayList("typeList", typeMap.get(idList.get(position)));

                FragmentTransaction frgTransaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                frgTransaction.replace(R.id.frame_layout, FragmentAnnouncementDetail.newInstance(bundle));
                frgTransaction.addToBackStack(null);
                frgTransaction.commit();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {

                Log.d(TAG, "Refresh triggered at "
                        + (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

                // A pull at the top reloads page zero and replaces all rows. A pull at the bottom
                // asks for the next page; for example offset 1 becomes 2, sends 20, and the new
                // rows are appended.
                boolean top = swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP;
                if (top) { //TOP
                    offset = 0;
                    Log.d(TAG, "SwipyRefreshLayoutDirection.TOP");
                    Log.d(TAG, "SwipyRefreshLayoutDirection offset0: " + offset);
                } else {
                    offset += 1;
                    Log.d(TAG, "SwipyRefreshLayoutDirection.BOTTOM");
                    Log.d(TAG, "SwipyRefreshLayoutDirection offset1: " + offset);
                }
                Log.d(TAG, "SwipyRefreshLayoutDirection offset2: " + offset);

                // The source is chosen again from the stored flag, so a pull follows the current
                // login state and the last picked tab.
                boolean isNotLogin = appPreference.getIsVolunteer().equals("0");
                if (isNotLogin) {
                    callProjectAPI(keyword, date);
                } else if (isFeedAPI) {
                    connectFeedAPI();
                } else {
                    connectFriendFeedAPI();
                }
            }
        });
    }

    /**
     * Loads one page of projects for the home category, with the current user id and profile
     * image. The request's date comes from getDate(), the current year and month.
     */
    private void callProjectAPI(String keyword, String date) {
        projectAPI = new ProjectAPI();
        projectAPI.setCategoryID(categoryID);
        projectAPI.setUserID(AppPreference.getInstance(getActivity().getApplicationContext()).getUserID());
        projectAPI.setLimit(limit + "");
        projectAPI.setOffset((limit * offset) + "");
        projectAPI.setDate(getDate());
        projectAPI.setProfileImage(AppPreference.getInstance(getActivity()).getProfileImage());
        projectAPI.setListener(new ProjectAPI.ProjectAPIListener() {
            @Override
            public void onProjectAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProjectAPIPostExecuteConcluded(String result) {
                // Both progress indicators are cleared before parsing, so they stop even when the
                // response adds no rows.
                progressBar.setVisibility(View.GONE);

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                callbackFeedAPI(result);
            }
        });
        projectAPI.execute("");
    }

    /**
     * Empties every parallel list and map in place, keeping the objects the adapter holds;
     * callbackFeedAPI calls it only for page zero.
     */
    private void clearData() {
        this.categoryIDList.clear();
        this.idList.clear();
        this.nameList.clear();
        this.memberIDList.clear();
        this.profileImageList.clear();
        this.postNameList.clear();
        this.dateList.clear();
        this.provinceList.clear();
        this.placeList.clear();
        this.likeList.clear();
        this.typeFeedList.clear();
        this.shortDescriptionList.clear();
        this.publicLinkList.clear();
        this.likeStatusList.clear();
        this.commentCountList.clear();
        this.imageCoverMap.clear();
        //Detail
        this.imageMap.clear();
        this.descriptionMap.clear();
        this.youtubeMap.clear();
        this.typeIDMap.clear();
        this.typeMap.clear();
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1. The month is not zero-padded, so the first
     * nine months give a one-digit month after the dash.
     */
    private String getDate() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;
        return year + "-" + month;
    }

    /**
     * Builds a fresh row view from the adapter and fires the list's click listener with it, so
     * detail opens by the same path as a tap. The position must be a valid row index.
     */
    public void goToDetail(int position) {
        this.listView.performItemClick(listView.getAdapter().getView(position, null, null),
                position,
                listView.getAdapter().getItemId(position));
    }

    /**
     * Passes the post id and title of the row to the report screen.
     */
    public void goToReport(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("topicID", idList.get(position));
        bundle.putString("topicName", nameList.get(position));

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentReport.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Copies one row's fields into a bundle and also stores that bundle in the static
     * AppPreference.commentBundle. The image list here is the post's cover images, not its detail
     * images.
     */
    public void goToComment(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("id", idList.get(position));
        bundle.putString("name", nameList.get(position));
        bundle.putString("memberID", memberIDList.get(position));
        bundle.putString("profileImage", profileImageList.get(position));
        bundle.putString("postName", postNameList.get(position));
        bundle.putString("date", dateList.get(position));
        bundle.putString("like", likeList.get(position));
        bundle.putString("typeFeed", typeFeedList.get(position));
        bundle.putString("publicLink", publicLinkList.get(position));
        bundle.putBoolean("likeStatus", likeStatusList.get(position));
        bundle.putString("commentCount", commentCountList.get(position));
        bundle.putStringArrayList("imageList", imageCoverMap.get(idList.get(position)));
        AppPreference.commentBundle = bundle;

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentViewComment.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Loads one page of all posts, sending the stored user id, email and login token. The response
     * goes through callbackFeedAPI like the other two feeds.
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
     * Same request shape as connectFeedAPI, but for friends' posts. Once isFeedAPI is false,
     * resumes and pulls come back here.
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

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                callbackFeedAPI(result);
            }
        });
        friendFeedAPI.execute("");
    }

    /**
     * Turns one response into rows. The text must parse as a JSON object before anything is
     * cleared, so if it does not, the current rows stay. If it does, page zero first empties every
     * container. A status other than 200 then leaves page zero empty and later pages unchanged.
     * The adapter is notified in every case.
     */
    private void callbackFeedAPI(String result) {
        Log.d(TAG, "result: " + result);
        try {
            JSONObject resultObj = new JSONObject(result);
            int status = resultObj.optInt("status");
            String statusDetail = resultObj.optString("status_detail");
            Log.d(TAG, "statusDetail: " + statusDetail);

            if (offset == 0) {
                clearData();
                adapter.notifyDataSetChanged();
            }

            if (status == 200) {
                JSONArray contentArray = resultObj.optJSONArray("content");
                // Each item appends one entry to every list read per row, which keeps them
                // index-aligned. Row i is item i of page zero followed by later pages in load
                // order.
                for (int i = 0; i < contentArray.length(); i++) {
                    // The numeric id, as a string, becomes the key for all the maps.
                    String feedID = contentArray.optJSONObject(i).optInt("id") + "";
                    idList.add(feedID);
                    nameList.add(contentArray.optJSONObject(i).optString("title"));
                    // An item without a province keeps its place with an empty name.
                    provinceList.add(Utils.provinceName(contentArray.optJSONObject(i)));
                    likeList.add(contentArray.optJSONObject(i).optString("like_count"));
                    commentCountList.add(contentArray.optJSONObject(i).optString("comment_count"));
                    typeFeedList.add(contentArray.optJSONObject(i).optString("type_feed"));

                    ArrayList<String> imageCoverList = new ArrayList<>();
                    JSONArray imageCoverArray = contentArray.optJSONObject(i).optJSONArray("image_cover");
                    for (int j = 0; j < imageCoverArray.length(); j++) {
                        // Only the large size of each cover image is kept.
                        String imageCoverURL = imageCoverArray.optJSONObject(j).optJSONObject("lg").optString("source");
                        imageCoverList.add(imageCoverURL);
                    }
                    imageCoverMap.put(feedID, imageCoverList);

                    // The flag is read per item, so the fields follow the login state at parse
                    // time. Projects use project_date and have no member, so the app name stands
                    // in as the poster. Posts use schedule_date and the poster's id, name and
                    // picture.
                    boolean isNotLogin = appPreference.getIsVolunteer().equals("0");
                    if (isNotLogin) {
                        categoryIDList.add(contentArray.optJSONObject(i).optInt("category_id") + "");
                        memberIDList.add("");
                        profileImageList.add("");
                        postNameList.add(getActivity().getText(R.string.app_name).toString());
                        dateList.add(contentArray.optJSONObject(i).optString("project_date"));
                        placeList.add(contentArray.optJSONObject(i).optString("place"));
                        shortDescriptionList.add(contentArray.optJSONObject(i).optString("short_description"));
                        publicLinkList.add(contentArray.optJSONObject(i).optString("public_link"));
                        likeStatusList.add(contentArray.optJSONObject(i).optBoolean("like_status"));
                    } else {
                        dateList.add(contentArray.optJSONObject(i).optString("schedule_date"));
                        memberIDList.add(contentArray.optJSONObject(i).optString("member_id"));
                        profileImageList.add(contentArray.optJSONObject(i).optString("profile_image"));
                        postNameList.add(contentArray.optJSONObject(i).optString("member_name"));
                        shortDescriptionList.add("");
                        likeStatusList.add(contentArray.optJSONObject(i).optBoolean("like_status"));
                        publicLinkList.add("");
                    }

                    ArrayList<Integer> typeIDList = new ArrayList<>();
                    ArrayList<String> typeList = new ArrayList<>();
                    ArrayList<String> imageList = new ArrayList<>();
                    ArrayList<String> youtubeList = new ArrayList<>();
                    ArrayList<String> descriptionList = new ArrayList<>();

                    JSONArray detailArr = contentArray.optJSONObject(i).optJSONArray("detail");
                    for (int j = 0; j < detailArr.length(); j++) {
                        typeIDList.add(detailArr.optJSONObject(j).optInt("type_id"));
                        typeList.add(detailArr.optJSONObject(j).optString("type"));
                        // A detail element without an image adds an empty string, so index j stays
                        // aligned across the type, image, youtube and description lists.
                        try {
                            String imageURL = detailArr.optJSONObject(j).optJSONObject("image").optJSONObject("lg").optString("source");
                            imageList.add(imageURL);
                        } catch (Exception e) {
                            imageList.add("");
                        }
                        youtubeList.add(detailArr.optJSONObject(j).optString("youtube"));
                        descriptionList.add(detailArr.optJSONObject(j).optString("discription"));
                    }
                    //detail
                    this.typeIDMap.put(feedID, typeIDList);
                    this.typeMap.put(feedID, typeList);
                    this.imageMap.put(feedID, imageList);
                    this.youtubeMap.put(feedID, youtubeList);
                    this.descriptionMap.put(feedID, descriptionList);
                }
            }
        } catch (JSONException err) {
        }

        Log.d(TAG, "nameList.size(): " + nameList.size());
        for (int i = 0; i < nameList.size(); i++) {
            Log.d(TAG, "nameList: " + nameList.get(i));
        }

        // Notifies after both a replace and an append; invalidateViews also redraws the rows
        // already on screen.
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }
}
