/*
 * Shows a paged, pull-to-refresh list of post cards and opens detail, comment, report, visibility
 * and friend-history screens for a given row. onResume picks the source: when the volunteer flag
 * is "0" it loads projects straight into callbackFeedAPI, otherwise it first loads favorites,
 * whose callback then loads either the whole feed or the friend feed, as chosen by isFeedAPI.
 * callbackFeedAPI adds each page to parallel row lists and id-keyed maps that setUI handed to the
 * adapter, and clears them first when the page index is 0. The public navigation, like and delete
 * methods each take a row index into those lists.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentCardViewAdapter;
import th.or.galrilix.royaljitarsa.connection.DeleteTopicAPI;
import th.or.galrilix.royaljitarsa.connection.FavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.FeedAPI;
import th.or.galrilix.royaljitarsa.connection.FriendFeedAPI;
import th.or.galrilix.royaljitarsa.connection.ProjectAPI;
import th.or.galrilix.royaljitarsa.listener.RecyclerTouchListener;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Row state is kept as parallel lists that share one index per card, plus maps keyed by the row's
 * id string; any code that adds or removes a row must change all of them together, or the indices
 * drift apart.
 */
public class FragmentCardView extends Fragment {

    private String TAG = getClass().getSimpleName();
    private ProgressBar progressBar;
    private AppPreference appPreference;
    private RecyclerView recyclerView;
    private FragmentCardViewAdapter adapter;
    /**
     * Lists indexed by row. favoriteFavoriteIDList and the four news lists are a separate set,
     * aligned with each other by favorite entry rather than by row, and filled by
     * callbackFavoriteAPI.
     */
    private ArrayList<String> idList, titleList, likeCountList
            , memberIDList, memberNameList, scheduleDateList, commentCountList
            , profileImageList, publicLinkList
            , typeFeedList, permissionList
            , shortDescriptionList, favoriteIDList
            , newsIDList, newsTitleList, newsCreator, newsCreateDateTime
            , favoriteFavoriteIDList;
    private ArrayList<Boolean> likeStatusList, favoriteStatusList;
    /**
     * Maps keyed by the idList value. imageCoverMap gets an entry for each row whose covers are
     * parsed; typeIDMap, typeMap, imageMap, youtubeMap and descriptionMap get one only for rows
     * whose type_feed is "projects". likeMemberMap is cleared and pruned here but never filled.
     */
    private HashMap<String, ArrayList<String>> likeMemberMap, imageMap
            , descriptionMap, youtubeMap, imageCoverMap, typeMap;
    private HashMap<String, ArrayList<Integer>> typeIDMap;
    /**
     * isVolunteer is read from preferences in initValue; only the exact value "0" selects project
     * mode in onResume.
     */
    private String isVolunteer = ""
            , categoryID = MyConfiguration.CATEGORY_HOME_ID
            , keyword = "", date = "";
    /**
     * limit is the page size and offset is a page number, not a row count: requests send limit *
     * offset, so offset 2 asks for rows starting at 20.
     */
    private int limit = 10, offset = 0;
    private FragmentCardView fragmentCardView;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ProjectAPI projectAPI;
    private DeleteTopicAPI deleteTopicAPI;
    private FavoriteAPI favoriteAPI;
    private FeedAPI feedAPI;
    private FriendFeedAPI friendFeedAPI;
    private TextView txtAllPost, txtFriendPost, txtTitle;
    private LinearLayout layoutTypePost;
    /**
     * Chooses which feed callbackFavoriteAPI loads; the two tab listeners set it, and it keeps its
     * value across reloads, so a refresh stays on the current tab. It starts on the whole feed.
     */
    private boolean isFeedAPI = true;

    public FragmentCardView() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; all state comes from preferences when the view is created.
     */
    public static FragmentCardView newInstance() {
        FragmentCardView fragment = new FragmentCardView();

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_view, container, false);
        // initValue must run before setUI, which hands these list instances to the adapter, and
        // initUI must run before setUI and setListener, which use the views it finds.
        initValue();
        initUI(view);
        setUI();
        setListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Project mode hides the feed tabs and loads projects directly; the other branch goes
        // through connectFavoriteAPI, so favorite marks are known before the feed rows are built.
        if (isVolunteer.equals("0")) {
            layoutTypePost.setVisibility(View.GONE);
            // A set gallery flag skips the reload, so the rows already loaded stay. The flag is
            // cleared afterwards, so only that one resume is skipped.
            if (!appPreference.getIsOpenGallery()) {
                connectProjectAPI(keyword, date);
            }
            appPreference.setIsOpenGallery(false);
        } else {
            if (!appPreference.getIsOpenGallery()) {
                connectFavoriteAPI();
            }
            appPreference.setIsOpenGallery(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A return that reloads starts at the first page, which replaces the rows shown; the
        // gallery's return keeps the rows and their page.
        if (!appPreference.getIsOpenGallery()) {
            offset = 0;
        }
    }

    private void initValue() {
        fragmentCardView = this;
        appPreference = new AppPreference(getActivity());
        isVolunteer = appPreference.getIsVolunteer();
        // A view built again (Back from a detail) starts at the first page, as a new fragment does.
        offset = 0;

        // New, empty instances are made each time the view is built; setUI passes these exact
        // objects to the adapter.
        idList = new ArrayList<>();
        titleList = new ArrayList<>();
        likeCountList = new ArrayList<>();
        memberIDList = new ArrayList<>();
        memberNameList = new ArrayList<>();
        scheduleDateList = new ArrayList<>();
        commentCountList = new ArrayList<>();
        profileImageList = new ArrayList<>();
        typeFeedList = new ArrayList<>();
        likeStatusList = new ArrayList<>();
        shortDescriptionList = new ArrayList<>();
        publicLinkList = new ArrayList<>();
        permissionList = new ArrayList<>();
        favoriteStatusList = new ArrayList<>();
        favoriteIDList = new ArrayList<>();
        imageCoverMap = new HashMap<>();
        likeMemberMap = new HashMap<>();
        imageMap = new HashMap<>();
        descriptionMap = new HashMap<>();
        youtubeMap = new HashMap<>();
        typeIDMap = new HashMap<>();
        typeMap = new HashMap<>();
        favoriteFavoriteIDList = new ArrayList<>();
        newsIDList = new ArrayList<>();
        newsTitleList = new ArrayList<>();
        newsCreator = new ArrayList<>();
        newsCreateDateTime= new ArrayList<>();
    }

    private void initUI(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        layoutTypePost = (LinearLayout) view.findViewById(R.id.layoutTypePost);
        txtAllPost = (TextView) view.findViewById(R.id.txtAllPost);
        txtFriendPost = (TextView) view.findViewById(R.id.txtFriendPost);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        adapter = new FragmentCardViewAdapter(getActivity());
    }

    private void setUI() {
        //adapter
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        // The adapter setters are called only here. Later loads add to, clear or remove from these
        // same instances and then call notifyDataSetChanged, so code that changes rows must change
        // these lists in place rather than assign new ones.
        adapter.setFragment(this);
        adapter.setIdList(idList);
        adapter.setTitleList(titleList);
        adapter.setLikeCountList(likeCountList);
        adapter.setMemberIDList(memberIDList);
        adapter.setMemberNameList(memberNameList);
        adapter.setScheduleDateList(scheduleDateList);
        adapter.setCommentCountList(commentCountList);
        adapter.setProfileImageList(profileImageList);
        adapter.setTypeFeedList(typeFeedList);
        adapter.setLikeStatusList(likeStatusList);
        adapter.setShortDescriptionList(shortDescriptionList);
        adapter.setPublicLinkList(publicLinkList);
        adapter.setPermissionList(permissionList);
        adapter.setLikeMemberMap(likeMemberMap);
        adapter.setImageCoverMap(imageCoverMap);
        adapter.setFavoriteIDList(favoriteIDList);
        adapter.setFavoriteStatusList(favoriteStatusList);
        adapter.notifyDataSetChanged();
        recyclerView.setAdapter(adapter);
    }

    private void setListener() {
        txtAllPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing a tab goes back to page 0, so callbackFeedAPI clears the rows before
                // filling them. It calls the feed directly and skips the favorites request, so the
                // favorites loaded earlier are reused.
                isFeedAPI = true;
                txtAllPost.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                txtAllPost.setTextColor(Color.WHITE);
                txtFriendPost.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txtFriendPost.setTextColor(Color.BLACK);
                offset = 0;
                connectFeedAPI();
            }
        });

        txtFriendPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the all-posts tab; isFeedAPI false makes later reloads through
                // callbackFavoriteAPI fetch the friend feed.
                isFeedAPI = false;
                txtFriendPost.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                txtFriendPost.setTextColor(Color.WHITE);
                txtAllPost.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                txtAllPost.setTextColor(Color.BLACK);
                offset = 0;
                connectFriendFeedAPI();
            }
        });

        // Row taps only log the title at that position; nothing navigates from this listener.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(FacebookSdk.getApplicationContext()
                , recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d(TAG, "idList.get(" + position + "): " + titleList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d(TAG, "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

                // Pulling at the top restarts at page 0, which makes callbackFeedAPI replace the
                // rows; pulling at the bottom moves on one page, which is appended. After two
                // bottom pulls offset is 2 and the request starts at row 20.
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
                // Reloading goes through onResume, so the same mode check and gallery-flag check
                // pick the request; outside project mode this also fetches favorites again before
                // the page.
                onResume();
            }
        });
    }

    private void connectProjectAPI(String keyword, String date) {
        projectAPI = new ProjectAPI();
        projectAPI.setCategoryID(categoryID);
        projectAPI.setUserID(AppPreference.getInstance(getActivity()
                .getApplicationContext()).getUserID());
        projectAPI.setLimit("" + limit);
        // The page number becomes a row offset here: with limit 10, offset 3 sends "30".
        projectAPI.setOffset("" + (limit * offset));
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
                // Stops the pull spinner only if a swipe started this load; progressBar covers
                // loads started from onResume or a tab.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                callbackFeedAPI(result);
            }
        });
        projectAPI.execute("");
    }

    private void connectFeedAPI() {
        feedAPI = new FeedAPI();
        // Unlike the project request, the feed requests send the member id, email and login token
        // from this fragment's preference object.
        feedAPI.setMemberID(appPreference.getUserID());
        feedAPI.setEmail(appPreference.getEmail());
        feedAPI.setToken(appPreference.getTokenLogin());
        feedAPI.setLimit("" + limit);
        feedAPI.setOffset("" + (limit * offset));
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

    private void connectFriendFeedAPI() {
        friendFeedAPI = new FriendFeedAPI();
        friendFeedAPI.setMemberID(appPreference.getUserID());
        friendFeedAPI.setEmail(appPreference.getEmail());
        friendFeedAPI.setToken(appPreference.getTokenLogin());
        friendFeedAPI.setLimit("" + limit);
        friendFeedAPI.setOffset("" + (limit * offset));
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
     * Parses one page into the row lists and maps. The adapter is notified at the end whatever
     * happened, so a failure still redraws with the rows that were kept.
     */
    private void callbackFeedAPI(String result) {
        Log.d(TAG, "result: " + result);
        try {
            JSONObject jObject = new JSONObject(result);
            // optInt gives 0 when status is missing, so such a reply adds no rows.
            int status = jObject.optInt("status");
            String statusDetail = jObject.optString("status_detail");
            Log.d(TAG, "statusDetail: " + statusDetail);
            // Clearing depends only on the page index and comes before the status check, so a
            // first-page reply whose status is not 200 leaves the list empty. If the text is not
            // JSON at all, the constructor above throws first and the old rows stay.
            if (offset == 0) {
                clearData();
            }
            if (status == 200) {
                JSONArray jArrayContent = jObject.optJSONArray("content");
                Log.d(TAG, "jArrayContent.length(): " + jArrayContent.length());

                // New rows are added after the existing ones, so row i of this page sits at idList
                // index countStart + i; with 10 rows kept and 10 received, countStart is 10 and
                // countEnd is 20.
                int countStart = idList.size();
                int countEnd = idList.size() + jArrayContent.length();

                Log.d(TAG, "count start: " + countStart);
                Log.d(TAG, "count end: " + countEnd);

                for (int i = 0; i < jArrayContent.length(); i++) {
                    // The id is read as an int and stored as its decimal string, the same form
                    // used for the map keys below; a missing id becomes "0".
                    idList.add("" + jArrayContent.optJSONObject(i).optInt("id"));
                    titleList.add(jArrayContent.optJSONObject(i).optString("title"));
                    likeCountList.add(jArrayContent.optJSONObject(i).optString("like_count"));
                    memberIDList.add(jArrayContent.optJSONObject(i).optString("member_id"));
                    memberNameList.add(jArrayContent.optJSONObject(i).optString("member_name"));
                    // The date column comes from project_date when the stored volunteer flag is
                    // "0" and from schedule_date otherwise, so scheduleDateList gets one entry per
                    // row either way.
                    if (appPreference.getIsVolunteer().equals("0")) {
                        scheduleDateList.add(jArrayContent.optJSONObject(i).optString("project_date"));
                    } else {
                        scheduleDateList.add(jArrayContent.optJSONObject(i).optString("schedule_date"));
                    }
                    commentCountList.add(jArrayContent.optJSONObject(i).optString("comment_count"));
                    profileImageList.add(jArrayContent.optJSONObject(i).optString("profile_image"));
                    typeFeedList.add(jArrayContent.optJSONObject(i).optString("type_feed"));
                    // A missing like_status counts as false.
                    likeStatusList.add(jArrayContent.optJSONObject(i).optBoolean("like_status"));
                    shortDescriptionList.add(jArrayContent.optJSONObject(i).optString("short_description"));
                    publicLinkList.add(jArrayContent.optJSONObject(i).optString("public_link"));
                    permissionList.add(jArrayContent.optJSONObject(i).optString("permission"));

                    //Favorite
                    boolean isFavorite = false;
                    // The first matching favorite adds this row's favoriteIDList entry, so the list
                    // stays aligned with idList.
                    for (int j = 0; j < newsIDList.size(); j++) {
                        // The feed row id and news_id are compared as text, so both must use the
                        // same decimal form; favoriteFavoriteIDList.get(j) is the favorite record
                        // id at the same index as the matching news id.
                        if (newsIDList.get(j).equals(idList.get(countStart + i))) {
                            favoriteIDList.add(favoriteFavoriteIDList.get(j));
                            isFavorite = true;
                            break;
                        }
                    }

                    // Each row adds exactly one entry to both favorite lists: the status, and
                    // either the matched favorite id or "" when nothing matched.
                    favoriteStatusList.add(isFavorite);
                    if (!isFavorite) {
                        favoriteIDList.add("");
                    }
                    Log.d(TAG, "isFavorite " + i + ": " + favoriteStatusList.get(i));

                    //Image cover
                    ArrayList<String> imageCoverList = new ArrayList<>();
                    JSONArray jArryImageCover = jArrayContent.optJSONObject(i).optJSONArray("image_cover");
                    // An empty image_cover array still gives a one-element list holding "", so a
                    // stored cover list is never empty; for each cover only the lg source is kept.
                    if (jArryImageCover.length() > 0) {
                        for (int k = 0; k < jArryImageCover.length(); k++) {
                            String strSource = jArryImageCover.optJSONObject(k).optJSONObject("lg").optString("source");
                            imageCoverList.add(strSource);
                        }
                    } else {
                        imageCoverList.add("");
                    }
                    Log.d(TAG, "imageCoverMap.put id: " + idList.get(i)
                            + ", size: " + imageCoverList.size());
                    // Keyed by the row's id, so a duplicate id on a later page overwrites the
                    // covers stored for the earlier row.
                    imageCoverMap.put(idList.get(countStart + i), imageCoverList);

                    Log.d(TAG, "AAAAAAAA");
                    Log.d(TAG, "typeFeedList.get(x): " + typeFeedList.get(i)
                            + ", idList.get(x):: " + idList.get(i)
                            + ", jArrayContent.get(type_id):: "
                            + jArrayContent.optJSONObject(i).optString("id")
                            + ", jArrayContent.get(type_feed):: "
                            + jArrayContent.optJSONObject(i).optString("type_feed"));

                    //Project detail
                    if (jArrayContent.optJSONObject(i).optString("type_feed").equals("projects")) {
                        ArrayList<Integer> typeIDList = new ArrayList<>();
                        ArrayList<String> typeList = new ArrayList<>();
                        ArrayList<String> imageList = new ArrayList<>();
                        ArrayList<String> youtubeList = new ArrayList<>();
                        ArrayList<String> descriptionList = new ArrayList<>();

                        JSONArray jArrayDetail = jArrayContent.optJSONObject(i).optJSONArray("detail");
                        // The five detail lists grow together, one entry per detail item, so index
                        // j means the same item in each.
                        for (int j = 0; j < jArrayDetail.length(); j++) {
                            typeIDList.add(jArrayDetail.optJSONObject(j).optInt("type_id"));
                            typeList.add(jArrayDetail.optJSONObject(j).optString("type"));
                            // A detail without an image object, or without its lg part, throws
                            // here; the fallback adds "", so imageList keeps the same length as
                            // the other detail lists.
                            try {
                                String imageSrc = jArrayDetail.optJSONObject(j).optJSONObject("image")
                                        .optJSONObject("lg").optString("source");
                                imageList.add(imageSrc);
                            } catch (Exception e) {
                                imageList.add("");
                            }

                            youtubeList.add(jArrayDetail.optJSONObject(j).optString("youtube"));
                            descriptionList.add(jArrayDetail.optJSONObject(j).optString("discription"));
                        }

                        Log.d(TAG, "typeIDMap: " + idList.get(countStart + i) + ", " + typeIDList.size());
                        // Keys are rebuilt from the int id, which gives the same string stored in
                        // idList for this row.
                        typeIDMap.put(String.valueOf(jArrayContent.optJSONObject(i).optInt("id")), typeIDList);
                        typeMap.put(String.valueOf(jArrayContent.optJSONObject(i).optInt("id")), typeList);
                        imageMap.put(String.valueOf(jArrayContent.optJSONObject(i).optInt("id")), imageList);
                        youtubeMap.put(String.valueOf(jArrayContent.optJSONObject(i).optInt("id")), youtubeList);
                        descriptionMap.put(String.valueOf(jArrayContent.optJSONObject(i).optInt("id")), descriptionList);
                    }
                }
                Log.d(TAG, "typeIDMap: ");
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.toString());
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException: " + e.toString());
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }

        Log.d(TAG, "idList.size(): " + idList.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Package-private hook that ends the swipe spinner.
     */
    void onItemsLoadComplete() {
        Log.d(TAG, "onItemsLoadComplete");
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Resets every per-row list and map. The favorite lists (favoriteFavoriteIDList, newsIDList
     * and the other news lists) are not touched here; callbackFavoriteAPI refills them.
     */
    private void clearData() {
        idList.clear();
        titleList.clear();
        likeCountList.clear();
        memberIDList.clear();
        memberNameList.clear();
        scheduleDateList.clear();
        commentCountList.clear();
        profileImageList.clear();
        typeFeedList.clear();
        likeStatusList.clear();
        shortDescriptionList.clear();
        publicLinkList.clear();
        permissionList.clear();
        favoriteIDList.clear();
        favoriteStatusList.clear();
        imageCoverMap.clear();
        likeMemberMap.clear();
        imageMap.clear();
        descriptionMap.clear();
        youtubeMap.clear();
        typeIDMap.clear();
        typeMap.clear();
    }

    /**
     * Packs row i and its detail-map lists into a bundle for the announcement detail screen. The
     * "title" entry is a fixed string resource, while the row's own title is sent as "name".
     */
    public void goToDetail(int i) {
        Log.d(TAG, "imageMap.get(idList.get(i)): " + imageMap.get(idList.get(i)).size());

        String title = this.getText(R.string.fragment_announcement_txt_title).toString();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("id", idList.get(i));
        bundle.putString("name", titleList.get(i));
        bundle.putString("memberID", memberIDList.get(i));
        bundle.putString("profileImage", profileImageList.get(i));
        bundle.putString("postName", memberNameList.get(i));
        bundle.putString("date", scheduleDateList.get(i));
        bundle.putString("like", likeCountList.get(i));
        bundle.putString("typeFeed", typeFeedList.get(i));
        bundle.putString("publicLink", publicLinkList.get(i));
        bundle.putString("permission", permissionList.get(i));
        bundle.putBoolean("likeStatus", likeStatusList.get(i));
        bundle.putString("favoriteID", favoriteIDList.get(i));
        bundle.putBoolean("favoriteStatus", favoriteStatusList.get(i));
        bundle.putStringArrayList("imageList", imageMap.get(idList.get(i)));
        bundle.putStringArrayList("youtubeList", youtubeMap.get(idList.get(i)));
        bundle.putStringArrayList("descriptionList", descriptionMap.get(idList.get(i)));
        bundle.putIntegerArrayList("typeIDList", typeIDMap.get(idList.get(i)));
        bundle.putStringArrayList("typeList", typeMap.get(idList.get(i)));

        // replace together with addToBackStack(null) lets Back pop this transaction and show this
        // fragment again.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentAnnouncementDetail.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Only the id and title of row i are sent, with isTopic fixed to true.
     */
    public void goToReport(int i) {
        Bundle bundle = new Bundle();
        bundle.putString("topicID", idList.get(i));
        bundle.putString("topicName", titleList.get(i));
        bundle.putBoolean("isTopic", true);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentReport.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Sends row i's id and its current permission value.
     */
    public void goToSetVisible(int i) {
        Log.d(TAG, "i: " + i);
        Log.d(TAG, "permission: " + permissionList.get(i));

        Bundle bundle = new Bundle();
        bundle.putString("topicID", idList.get(i));
        bundle.putString("permission", permissionList.get(i));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentSettingSeePostByID.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Unlike goToDetail, this sends the short description, the comment count and the covers from
     * imageCoverMap as imageList, and no detail lists or favorite data.
     */
    public void goToComment(int i) {
        Log.d(TAG, "profileImage: " + profileImageList.get(i));

        Bundle bundle = new Bundle();
        bundle.putString("id", idList.get(i));
        bundle.putString("name", titleList.get(i));
        bundle.putString("memberID", memberIDList.get(i));
        bundle.putString("profileImage", profileImageList.get(i));
        bundle.putString("postName", memberNameList.get(i));
        bundle.putString("date", scheduleDateList.get(i));
        bundle.putString("description", shortDescriptionList.get(i));
        bundle.putString("like", likeCountList.get(i));
        bundle.putString("typeFeed", typeFeedList.get(i));
        bundle.putString("publicLink", publicLinkList.get(i));
        bundle.putString("permission", permissionList.get(i));
        bundle.putBoolean("likeStatus", likeStatusList.get(i));
        bundle.putString("commentCount", commentCountList.get(i));
        bundle.putStringArrayList("imageList", imageCoverMap.get(idList.get(i)));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, FragmentViewComment.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void goToFragmentFriendHistory(int i) {
        Bundle bundle = new Bundle();
        bundle.putString("memberID", memberIDList.get(i));
        bundle.putString("email", appPreference.getEmail());
        FragmentFriendHistory fragmentFriendHistory = FragmentFriendHistory.newInstance(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragmentFriendHistory);
        // Unlike the other navigation methods, the back stack entry is named after the
        // friend-history class, so it can be popped by that name.
        fragmentTransaction.addToBackStack(fragmentFriendHistory.getClass().getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added. The month is not zero-padded: March gives
     * "<year>-3" and November gives "<year>-11".
     */
    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return year + "-" + month;
    }

    /**
     * Map entries are removed first because they are keyed by idList.get(i), which names a
     * different row once idList.remove(i) shifts the later rows down.
     */
    public void removeTopicFromList(int i) {
        imageCoverMap.remove(idList.get(i));
        likeMemberMap.remove(idList.get(i));
        imageMap.remove(idList.get(i));
        descriptionMap.remove(idList.get(i));
        youtubeMap.remove(idList.get(i));
        typeIDMap.remove(idList.get(i));
        typeMap.remove(idList.get(i));

        // remove(int) drops by position in every list, including the Boolean lists, so each list
        // loses the same index and they stay aligned.
        idList.remove(i);
        titleList.remove(i);
        likeCountList.remove(i);
        memberIDList.remove(i);
        memberNameList.remove(i);
        scheduleDateList.remove(i);
        commentCountList.remove(i);
        profileImageList.remove(i);
        typeFeedList.remove(i);
        likeStatusList.remove(i);
        shortDescriptionList.remove(i);
        publicLinkList.remove(i);
        permissionList.remove(i);
        favoriteIDList.remove(i);
        favoriteStatusList.remove(i);

        adapter.notifyDataSetChanged();
    }

    /**
     * likeCountList holds numbers as strings, and parseInt throws NumberFormatException for an
     * empty or non-numeric value. The count goes up by one, so "4" becomes "5", and the row's
     * status entry is set to false.
     */
    public void updateLikeStatus(int i) {
        Log.d(TAG, "likeStatus: " + likeStatusList.get(i));
        int likeCount = Integer.parseInt(likeCountList.get(i));
        likeCountList.set(i, "" + ++likeCount);
        likeStatusList.set(i, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reuses the dialog_login layout and changes only the title and the OK label. OK starts the
     * delete for the captured index and closes the dialog at once, without waiting for the reply.
     */
    public void goToDeleteTopicDialog(final int i) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_login);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtBtnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView txtBtnOK = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.dialog_delete_post_txt_title).toString());
        txtBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtBtnOK.setText(getText(R.string.dialog_logout_btn_confirm));
        txtBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDeleteTopicAPI(i);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The row at i is removed once the call finishes, whatever the result text says; i is the
     * index captured when the dialog was opened.
     */
    private void connectDeleteTopicAPI(final int i) {
        deleteTopicAPI = new DeleteTopicAPI();
        deleteTopicAPI.setMemberID(appPreference.getUserID());
        deleteTopicAPI.setEmail(appPreference.getEmail());
        deleteTopicAPI.setToken(appPreference.getTokenLogin());
        deleteTopicAPI.setTopicID(idList.get(i));
        deleteTopicAPI.setListener(new DeleteTopicAPI.DeleteTopicAPIListener() {
            @Override
            public void onDeleteTopicAPIPreExecuteConcluded() {

            }

            @Override
            public void onDeleteTopicAPIPostExecuteConcluded(String result) {
                removeTopicFromList(i);
            }
        });
        deleteTopicAPI.execute("");
    }

    /**
     * All favorites are fetched in one request of up to 1000 entries from offset 0, separate from
     * the feed's paging.
     */
    private void connectFavoriteAPI() {
        favoriteAPI = new FavoriteAPI();
        favoriteAPI.setMemberID(appPreference.getUserID());
        favoriteAPI.setToken(appPreference.getTokenLogin());
        favoriteAPI.setLimit("1000");
        favoriteAPI.setOffset("0");
        favoriteAPI.setListener(new FavoriteAPI.FavoriteAPIListener() {
            @Override
            public void onFavoriteAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFavoriteAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                callbackFavoriteAPI(result);
            }
        });
        favoriteAPI.execute("");
    }

    /**
     * Replaces the news and favorite lists with the member's favorites. It always goes on to load the selected
     * feed, even when the status is not 200 or parsing fails, so the feed still appears, only
     * without favorite marks.
     */
    private void callbackFavoriteAPI(String result) {
        try {
            JSONObject jObject = new JSONObject(result);
            int status = jObject.optInt("status");
            String message = jObject.optString("message");

            // The five favorite lists are cleared and refilled only on status 200. On any other
            // status, or on a JSONException, they keep the earlier favorites, and callbackFeedAPI
            // then matches against those.
            if (status == 200) {
                JSONArray jArrayData = jObject.optJSONArray("data");
                favoriteFavoriteIDList.clear();
                newsIDList.clear();
                newsTitleList.clear();
                newsCreator.clear();
                newsCreateDateTime.clear();
                for (int i = 0; i < jArrayData.length(); i++) {
                    favoriteFavoriteIDList.add(jArrayData.optJSONObject(i).optString("id"));
                    newsIDList.add(jArrayData.optJSONObject(i).optString("news_id"));
                    newsTitleList.add(jArrayData.optJSONObject(i).optString("news_title"));
                    newsCreator.add(jArrayData.optJSONObject(i).optString("news_creator"));
                    newsCreateDateTime.add(jArrayData.optJSONObject(i).optString("news_create_datetime"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isFeedAPI) {
            connectFeedAPI();
        } else {
            connectFriendFeedAPI();
        }
    }
}
