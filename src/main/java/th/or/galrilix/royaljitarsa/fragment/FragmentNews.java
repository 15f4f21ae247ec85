/*
 * Shows a paged list of news items from the project service and opens a detail screen when a row
 * is tapped. The first onCreateView builds the view, creates the per-row lists and maps, gives
 * them to the adapter, and starts loading. A volunteer flag of "0" loads news directly. Any other
 * value loads the member's favorites first, and that callback then loads the news. Pulling from
 * the top reloads page zero and replaces the rows; pulling from the bottom requests the next page
 * and appends it. The lists are indexed by row position and must grow and shrink together.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentNewsListAdapter;
import th.or.galrilix.royaljitarsa.connection.FavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.ProjectAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Holds all row data in parallel lists plus maps keyed by news id. Both network callbacks fill
 * them in place, so the same objects given to the adapter in setUI stay current.
 */
public class FragmentNews extends Fragment {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Cached across onCreateView calls. A later call, for example when coming back from the detail
     * screen via the back stack, returns the existing view without reloading data.
     */
    private View rootView;
    private ProgressBar progressBar;
    private ImageView imgUp, imgDown;
    private SwipyRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private FragmentNewsListAdapter adapter;
    private ProjectAPI projectAPI;
    private FavoriteAPI favoriteAPI;
    private AppPreference appPreference;

    /**
     * Apart from the news* lists, each list gets one entry per displayed row, in row order.
     * newsIDList, newsTitleList, newsCreator and newsCreateDateTime instead hold one entry per
     * favorite record from the favorites call.
     */
    private ArrayList<String> categoryIDList, idList, nameList, dateList, provinceList, placeList, likeList, shortDescriptionList, newsIDList, newsTitleList, newsCreator, newsCreateDateTime;
    /**
     * favoriteFavoriteIDList holds favorite record ids, aligned by index with newsIDList.
     * favoriteIDList holds, per row, the matching favorite record id, or "" when the row is not a
     * favorite.
     */
    private ArrayList<String> publicLinkList, createDateTimeList, favoriteFavoriteIDList, favoriteIDList;

    /**
     * One flag per row telling whether that news id appears among the member's favorites.
     */
    private ArrayList<Boolean> favoriteStatusList;

    /**
     * Keyed by the row's news id. Each value holds the "lg" image sources from that item's cover
     * array.
     */
    private HashMap<String, ArrayList<String>> imageCoverMap;
    /**
     * The lists in imageMap, descriptionMap, typeMap, youtubeMap and typeIDMap for one id are
     * aligned by detail-entry index: entry k of each describes the same detail block.
     */
    private HashMap<String, ArrayList<String>> imageMap;
    private HashMap<String, ArrayList<String>> descriptionMap;
    private HashMap<String, ArrayList<String>> typeMap;
    private HashMap<String, ArrayList<String>> youtubeMap;
    private HashMap<String, ArrayList<Integer>>typeIDMap;

    private String categoryID = MyConfiguration.CATEGORY_NEWS_ID;
    private String keyword = "";
    private String date = "";
    /**
     * offset is a page counter, not a row offset. The request offset is limit * offset, so after
     * two bottom pulls offset is 2 and the server receives "20".
     */
    private int limit = 10, offset = 0;

    public static FragmentNews newInstance() {
        FragmentNews fragment = new FragmentNews();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Guard so inflation, analytics logging, list creation and the first load happen once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);

            addLog();
            initValue();
            initUI(rootView);
            setUI();
            setListener();
            // A member's favorites load first; their callback then loads the news, so each row
            // knows its saved state.
            if (appPreference.getIsVolunteer().equals("0")) {
                callProjectAPI(keyword, date);
            } else {
                connectFavoriteAPI();
            }
        }
        return rootView;
    }

    /**
     * Records a visit to this screen in Firebase Analytics under the news log label.
     */
    private void addLog() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking firebaseLogTracking = new FirebaseLogTracking(firebaseAnalytics);
        firebaseLogTracking.addLogActivity(getText(R.string.log_param_news).toString());
    }

    /**
     * Must run before setUI, which hands these objects to the adapter, and before any network
     * callback appends to them.
     */
    private void initValue() {
        appPreference = new AppPreference(getActivity());

        categoryIDList = new ArrayList<>();
        idList = new ArrayList<>();
        nameList = new ArrayList<>();
        dateList = new ArrayList<>();
        provinceList = new ArrayList<>();
        placeList = new ArrayList<>();
        likeList = new ArrayList<>();
        shortDescriptionList = new ArrayList<>();
        publicLinkList = new ArrayList<>();
        createDateTimeList = new ArrayList<>();
        favoriteStatusList = new ArrayList<>();
        favoriteIDList = new ArrayList<>();

        imageCoverMap = new HashMap<>();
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

    private void initUI(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        listView = (ListView) v.findViewById(R.id.listView);
        // The adapter is created here but only receives data and is attached to the list in setUI.
        adapter = new FragmentNewsListAdapter(getActivity());
        imgUp = (ImageView) v.findViewById(R.id.imgUp);
        imgDown = (ImageView) v.findViewById(R.id.imgDown);
    }

    /**
     * The lists and maps are handed over once. Later loads change these same objects in place and
     * then call notifyDataSetChanged, so reassigning a field elsewhere would leave the adapter out
     * of step.
     */
    private void setUI() {
        adapter.setFragment(this);
        adapter.setCategoryIDList(categoryIDList);
        adapter.setIDList(idList);
        adapter.setImageMap(imageMap);
        adapter.setImageCoverMap(imageCoverMap);
        adapter.setNameList(nameList);
        adapter.setDateList(dateList);
        adapter.setDescriptionList(shortDescriptionList);
        adapter.setLikeList(likeList);
        adapter.setCreateDateTimeList(createDateTimeList);
        adapter.setFavoriteIDList(favoriteIDList);
        adapter.setFavoriteStatusList(favoriteStatusList);

        listView.setAdapter(adapter);
    }

    private void setListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every value is read at the tapped position from the parallel lists. The detail
                // lists are looked up in the maps by that row's id, so all lists must have an
                // entry at this position.
                Bundle bundle = new Bundle();
                bundle.putString("title", getText(R.string.fragment_news_txt_title).toString());
                bundle.putString("id", idList.get(position));
                bundle.putString("name", nameList.get(position));
                bundle.putString("date", dateList.get(position));
                bundle.putString("like", likeList.get(position));
                bundle.putString("publicLink", publicLinkList.get(position));
                bundle.putString("createDateTimeList", createDateTimeList.get(position));
                bundle.putString("favoriteID", favoriteIDList.get(position));
                bundle.putBoolean("favoriteStatus", favoriteStatusList.get(position));
                bundle.putStringArrayList("imageList", imageMap.get(idList.get(position)));
                bundle.putStringArrayList("youtubeList", youtubeMap.get(idList.get(position)));
                bundle.putStringArrayList("descriptionList", descriptionMap.get(idList.get(position)));
                bundle.putIntegerArrayList("typeIDList", typeIDMap.get(idList.get(position)));
                bundle.putStringArrayList("typeList", typeMap.get(idList.get(position)));
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the content of frame_layout and adds to the back stack, so Back returns
                // here, and the cached rootView shows the old rows again.
                transaction.replace(R.id.frame_layout, FragmentAnnouncementDetail.newInstance(bundle));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d(TAG, "Refresh triggered at " + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));

                // A top pull resets to page zero; the result handler then clears the rows before
                // adding the new page. A bottom pull moves to the next page, whose rows are
                // appended after the current ones.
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
                callProjectAPI(keyword, date);
            }
        });
    }

    /**
     * Builds a new request object on each call. Results arrive asynchronously in the listener,
     * which updates the shared lists and refreshes the adapter.
     */
    private void callProjectAPI(String keyword, String date) {
        projectAPI = new ProjectAPI();
        projectAPI.setCategoryID(categoryID);
        projectAPI.setUserID(AppPreference.getInstance(getActivity().getApplicationContext()).getUserID());
        projectAPI.setLimit(MyConfiguration.PROJECT_LIMIT_PER_PAGE);
        // The page size sent is MyConfiguration.PROJECT_LIMIT_PER_PAGE, while the offset is
        // computed from this class's limit field and page counter.
        projectAPI.setOffset(limit * offset + "");
        // Sends the current year and month from getDate.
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

                // Stops the pull-to-refresh spinner, whichever direction started it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    String statusDetail = jsonObject.optString("status_detail");
                    Log.d(TAG, "statusDetail: " + statusDetail);
                    // Rows change only on status 200. Clearing at page zero happens here rather
                    // than when the refresh starts, so the old rows stay visible until the new
                    // page arrives.
                    if (status == 200) {
                        if (offset == 0) {
                            clearData();
                        }

                        JSONArray jsonArrayContent = jsonObject.optJSONArray("content");
                        // offsetX is the list index of this page's first row: the rows already
                        // shown, whatever earlier pages added. Example: after a first page of 4
                        // rows, the row at i = 3 is idList index 7.
                        int offsetX = idList.size();
                        for (int i = 0; i < jsonArrayContent.length(); i++) {
                                // optInt yields 0 when the key is missing; appending "" turns it
                                // into a string so the id can serve as a map key.
                                categoryIDList.add(jsonArrayContent.optJSONObject(i).optInt("category_id") + "");
                                idList.add(jsonArrayContent.optJSONObject(i).optInt("id") + "");
                                nameList.add(jsonArrayContent.optJSONObject(i).optString("title"));
                                dateList.add(jsonArrayContent.optJSONObject(i).optString("project_date"));
                                provinceList.add(Utils.provinceName(jsonArrayContent.optJSONObject(i)));
                                placeList.add(jsonArrayContent.optJSONObject(i).optString("place"));
                                likeList.add(jsonArrayContent.optJSONObject(i).optString("like_count"));
                                shortDescriptionList.add(jsonArrayContent.optJSONObject(i).optString("short_description"));
                                publicLinkList.add(jsonArrayContent.optJSONObject(i).optString("public_link"));
                                createDateTimeList.add(jsonArrayContent.optJSONObject(i).optString("schedule_date"));


                                Log.d(TAG, "=================================");
                                // Matches this row's id against every favorite news id and takes
                                // the favorite record id stored at the same index. When favorites
                                // were not loaded, newsIDList is empty, so the row gets false and
                                // an empty favorite id.
                                boolean isFavorite = false;
                            for (int j = 0; j < newsIDList.size(); j++) {
                                if (newsIDList.get(j).equals(idList.get(offsetX + i))) {
                                    favoriteIDList.add(favoriteFavoriteIDList.get(j));
                                    isFavorite = true;
                                }
                                Log.d(TAG, "newsIDList: " + newsIDList.get(j));
                                Log.d(TAG, "idList: " + idList.get(i));
                                Log.d(TAG, "isFavorite: " + isFavorite);
                                Log.d(TAG, "=================================");
                            }
                            favoriteStatusList.add(isFavorite);
                            if (!isFavorite) {
                                // Keeps favoriteIDList one entry per unmatched row, so its indexes
                                // line up with the other row lists.
                                favoriteIDList.add("");
                            }


                                Log.d(TAG, "isFavorite " + i + ": " + favoriteStatusList.get(i));

                                // One entry per cover image, taking the source of its "lg"
                                // variant.
                                ArrayList<String> listCover = new ArrayList<>();
                                JSONArray jsonArrayImageCover = jsonArrayContent.optJSONObject(i).optJSONArray("image_cover");
                                for (int j = 0; j < jsonArrayImageCover.length(); j++) {
                                    listCover.add(jsonArrayImageCover.optJSONObject(j).optJSONObject("lg").optString("source"));
                                }
                                imageCoverMap.put(idList.get(offsetX + i), listCover);

                                ArrayList<Integer> listTypeID = new ArrayList<>();
                                ArrayList<String> listType = new ArrayList<>();
                                ArrayList<String> listImage = new ArrayList<>();
                                ArrayList<String> listYoutube = new ArrayList<>();
                                ArrayList<String> listDescription = new ArrayList<>();
                                // Walks the item's detail entries, adding one element per entry to
                                // each of the five lists so they stay index-aligned.
                                JSONArray jsonArrayDetail = jsonArrayContent.optJSONObject(i).optJSONArray("detail");
                                for (int j = 0; j < jsonArrayDetail.length(); j++) {
                                    listTypeID.add(jsonArrayDetail.optJSONObject(j).optInt("type_id"));
                                    listType.add(jsonArrayDetail.optJSONObject(j).optString("type"));
                                    // A detail entry without an "image" object makes optJSONObject
                                    // return null, and the chained call then throws. The catch
                                    // adds "" so listImage stays aligned with the other detail
                                    // lists.
                                    try {
                                        listImage.add(jsonArrayDetail.optJSONObject(j).optJSONObject("image").optJSONObject("lg").optString("source"));
                                    } catch (Exception ex) {
                                        listImage.add("");
                                    }
                                    listYoutube.add(jsonArrayDetail.optJSONObject(j).optString("youtube"));
                                    listDescription.add(jsonArrayDetail.optJSONObject(j).optString("discription"));
                                }
                                // Stored under the row's news id, the same key the item click
                                // handler uses to fetch them.
                                typeIDMap.put(idList.get(offsetX + i), listTypeID);
                                typeMap.put(idList.get(offsetX + i), listType);
                                imageMap.put(idList.get(offsetX + i), listImage);
                                youtubeMap.put(idList.get(offsetX + i), listYoutube);
                                descriptionMap.put(idList.get(offsetX + i), listDescription);
                            }
                    }

                    else {
                        // On a non-200 status the server's status_detail is shown and the existing
                        // rows are left unchanged.
                        Toast.makeText(getActivity(), statusDetail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, failure and parse errors alike, so the list always reflects
                // the current state of the lists.
                adapter.notifyDataSetChanged();
            }
        });
        projectAPI.execute("");
    }

    /**
     * Fetches the member's favorites in a single request of up to 1000 records from offset zero,
     * using the stored user id and login token.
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
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Continues into parsing, which in turn starts the news load.
                callbackFavoriteAPI(result);
            }
        });

        favoriteAPI.execute("");
    }

    /**
     * Fills the favorite record ids and their news ids as two index-aligned lists, plus title,
     * creator and time per favorite. The news request is started at the end whatever happened: on
     * a non-200 status or bad JSON the news still loads, only without favorite marks.
     */
    private void callbackFavoriteAPI(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            if (status == 200) {
                JSONArray jsonArrayData = jsonObject.optJSONArray("data");
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    // Index i here lines up across all five favorite lists, which the row matching
                    // in callProjectAPI relies on.
                    favoriteFavoriteIDList.add(jsonArrayData.optJSONObject(i).optString("id"));
                    newsIDList.add(jsonArrayData.optJSONObject(i).optString("news_id"));
                    newsTitleList.add(jsonArrayData.optJSONObject(i).optString("news_title"));
                    newsCreator.add(jsonArrayData.optJSONObject(i).optString("news_creator"));
                    newsCreateDateTime.add(jsonArrayData.optJSONObject(i).optString("news_create_datetime"));
                }
            }
            else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callProjectAPI(keyword, date);
    }

    /**
     * Empties every per-row list and map together so they stay aligned. The favorites lists are
     * kept, so rows loaded after a top refresh can still be matched against them.
     */
    private void clearData() {
        categoryIDList.clear();
        idList.clear();
        nameList.clear();
        dateList.clear();
        provinceList.clear();
        placeList.clear();
        likeList.clear();
        shortDescriptionList.clear();
        publicLinkList.clear();
        createDateTimeList.clear();
        favoriteIDList.clear();
        favoriteStatusList.clear();

        imageCoverMap.clear();
        imageMap.clear();
        descriptionMap.clear();
        youtubeMap.clear();
        typeIDMap.clear();
        typeMap.clear();
    }

    /**
     * Builds the year, a dash and the month number. Calendar.MONTH counts from 0, hence the +1.
     * The month is not zero-padded, so March gives the year followed by "-3".
     */
    private String getDate() {
        String result = "";

        Calendar calendar = Calendar.getInstance();
        result += calendar.get(Calendar.YEAR);
        result += "-";
        result += (calendar.get(Calendar.MONTH) + 1);

        return result;
    }

    /**
     * Builds a fresh row view for position and passes it to performItemClick, which runs the item
     * click listener and opens the same detail screen as a tap. position must be a valid row
     * index.
     */
    public void goToDetail(int position) {
        listView.performItemClick(listView.getAdapter().getView(position, null, null), position, listView.getAdapter().getItemId(position));
    }

}
