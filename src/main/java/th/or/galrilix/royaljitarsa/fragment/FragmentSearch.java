/*
 * Runs a keyword search over projects and lists each match with its cover image, schedule date,
 * title and short description. The keyword comes from the arguments Bundle, and onCreateView
 * requests one page of results as soon as the view exists. callbackProjectAPI appends one entry
 * per project to a set of parallel lists. For members whose isVolunteer preference is "0", it also
 * stores each project's detail blocks in maps keyed by the project ID. Tapping a row fetches that
 * project's detail and opens FragmentAnnouncementDetail on the back stack.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.FragmentSearchListAdapter;
import th.or.galrilix.royaljitarsa.connection.ProjectAPI;
import th.or.galrilix.royaljitarsa.connection.ProjectDetailAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FragmentSearch extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private AppPreference appPreference;
    private ListView listView;
    private FragmentSearchListAdapter adapter;
    private ProgressBar progressBar;
    private ProjectAPI projectAPI;
    private ProjectDetailAPI projectDetailAPI;

    /**
     * Keyed by the project ID string. Each put stores the imgCoverList object itself as the value.
     */
    private HashMap<String, ArrayList<String>> imageCoverMap;

    private HashMap<String, ArrayList<String>> likeMemberMap;

    /**
     * These detail maps are keyed by the project ID string and hold one entry per detail block.
     * They are filled only when the isVolunteer preference is "0".
     */
    private HashMap<String, ArrayList<String>> imageMap;
    private HashMap<String, ArrayList<String>> descriptionMap;
    private HashMap<String, ArrayList<String>> youtubeMap;
    private HashMap<String, ArrayList<Integer>> typeIDMap;
    private HashMap<String, ArrayList<String>> typeMap;

    /**
     * Row lists, appended in the same pass for each project, so index i in every list refers to
     * the same search result.
     */
    private ArrayList<String> projectList;
    private ArrayList<String> dateList;
    private ArrayList<String> imageList;
    private ArrayList<String> idList;
    private ArrayList<String> titleList;
    private ArrayList<String> likeCountList;
    private ArrayList<String> memberIDList;
    private ArrayList<String> memberNameList;
    private ArrayList<String> scheduleDateList;
    private ArrayList<String> commentCountList;
    private ArrayList<String> profileImageList;
    private ArrayList<String> typeFeedList;
    private ArrayList<Boolean> likeStatusList;
    private ArrayList<String> shortDescriptionList;
    private ArrayList<String> publicLinkList;

    /**
     * Holds one cover URL per row, or "" when a project has no cover. It is bound to the adapter
     * as the image list.
     */
    private ArrayList<String> imgCoverList;

    /**
     * Set in initValue from the "keyword" argument and sent with the search request.
     */
    private String keyword = "";

    /**
     * offset counts pages. The request offset is limit times offset, so page index 1 would send
     * "30".
     */
    private int limit = 30;
    private int offset = 0;
    /**
     * The ID of the most recently tapped project. callbackProjectDetailAPI puts it into the Bundle
     * as "id" instead of reading an ID from the reply.
     */
    private String projectID = "";

    public static FragmentSearch newInstance() {

        FragmentSearch fragment = new FragmentSearch();
        return fragment;
    }

    /**
     * The Bundle must carry "keyword", because onCreateView and initValue both read it through
     * getArguments.
     */
    public static FragmentSearch newInstance(Bundle bundle) {

        FragmentSearch fragment = new FragmentSearch();
        fragment.setArguments(bundle);
        return fragment;
    }

    public FragmentSearch() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // This local only feeds the log line. The field with the same name is set by initValue
        // from the same argument.
        String keyword = getArguments().getString("keyword");
        Log.d(TAG, "Keyword: " + keyword);
        initValue();
        initUI(view);
        setUI();
        setListener();

        connectProjectAPI();
        return view;
    }

    /**
     * Creates every list and map before setUI hands four of the lists to the adapter.
     */
    private void initValue() {
        appPreference = new AppPreference(getActivity());
        keyword = getArguments().getString("keyword");
        imageList = new ArrayList<>();
        projectList = new ArrayList<>();
        dateList = new ArrayList<>();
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
        imageCoverMap = new HashMap<>();
        likeMemberMap = new HashMap<>();
        imageMap = new HashMap<>();
        descriptionMap = new HashMap<>();
        youtubeMap = new HashMap<>();
        typeIDMap = new HashMap<>();
        typeMap = new HashMap<>();
        imgCoverList = new ArrayList<>();

    }

    private void initUI(View view) {

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new FragmentSearchListAdapter(getActivity());
    }

    /**
     * The adapter gets the cover, schedule date, title and short description lists. The other row
     * lists stay in the fragment.
     */
    private void setUI() {
        adapter.setImageList(imgCoverList);
        adapter.setDateList(scheduleDateList);
        adapter.setProjectList(titleList);
        adapter.setDescList(shortDescriptionList);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("Click", "" + view.getId());
                // The position indexes idList, because rows are shown in the same order in which
                // the lists were filled.
                connectProjectDetailAPI(idList.get(position));
            }
        });
    }

    /**
     * Sends the search request. The keyword and the page are the values that vary, while the user
     * ID and category ID are always sent as "0".
     */
    private void connectProjectAPI() {

        projectAPI = new ProjectAPI();
        projectAPI.setUserID("0");
        projectAPI.setCategoryID("0");
        projectAPI.setLimit("" + limit);
        projectAPI.setOffset("" + (limit * offset));
        projectAPI.setKeyword(keyword);
        projectAPI.setListener(new ProjectAPI.ProjectAPIListener() {
            @Override
            public void onProjectAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProjectAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackProjectAPI(result);
            }
        });
        projectAPI.execute("");
    }

    /**
     * Parses a search reply of the form {status, status_detail, content:[…]}. A status of 200
     * appends one entry per project to the row lists. The adapter is notified at the end, even
     * when parsing failed.
     */
    private void callbackProjectAPI(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String statusDetail = jsonObject.optString("status_detail");
            Log.d(TAG, "statusDetail: " + statusDetail);

            // On page 0, the row lists and maps are emptied before any rows are added.
            if (offset == 0) {
                clearData();
            }

            if (status == 200) {

                JSONArray contentJsonArray = jsonObject.optJSONArray("content");
                // start is the index in idList where this page's projects begin. For example, page
                // 0 with 3 results gives start 0 and end 3, and idList.get(start + i) is the ID
                // that was just added for project i.
                int start = (offset * limit);
                int end = (offset * limit) + contentJsonArray.length();
                Log.d(TAG, "start: " + start);
                Log.d(TAG, "end: " + end);
                for (int i=0; i<contentJsonArray.length(); i++) {

                    // The numeric id is stored as a String, and a missing id becomes "0" through
                    // optInt.
                    idList.add("" + contentJsonArray.optJSONObject(i).optInt("id"));
                    titleList.add(contentJsonArray.optJSONObject(i).optString("title"));
                    likeCountList.add(contentJsonArray.optJSONObject(i).optString("like_count"));
                    memberIDList.add(contentJsonArray.optJSONObject(i).optString("member_id"));
                    memberNameList.add(contentJsonArray.optJSONObject(i).optString("member_name"));
                    scheduleDateList.add(contentJsonArray.optJSONObject(i).optString("schedule_date"));
                    commentCountList.add(contentJsonArray.optJSONObject(i).optString("comment_count"));
                    profileImageList.add(contentJsonArray.optJSONObject(i).optString("profile_image"));
                    typeFeedList.add(contentJsonArray.optJSONObject(i).optString("type_feed"));
                    likeStatusList.add(contentJsonArray.optJSONObject(i).optBoolean("like_status"));
                    shortDescriptionList.add(contentJsonArray.optJSONObject(i).optString("short_description"));
                    publicLinkList.add(contentJsonArray.optJSONObject(i).optString("public_link"));
                    Log.d(TAG, "publicLink data: " + publicLinkList.get(i));

                    ArrayList<String> likeMemberList = new ArrayList<>();

                    JSONArray imageCoverJsonArray = contentJsonArray.optJSONObject(i).optJSONArray("image_cover");
                    // Only the "sm" source of the first cover is kept. An empty cover array adds
                    // "", so each row still gets exactly one entry.
                    if (imageCoverJsonArray.length() > 0) {
                        imgCoverList.add(imageCoverJsonArray.optJSONObject(0).optJSONObject("sm").optString("source"));
                    } else {
                        imgCoverList.add("");
                    }
                    imageCoverMap.put(idList.get(start + i), imgCoverList);
                    Log.d(TAG, "Source sm: " + imgCoverList.get(i));

                    // Detail blocks are collected only when the isVolunteer preference is "0".
                    // Otherwise the per-project maps are left without an entry for this project.
                    if (appPreference.getIsVolunteer().equals("0")) {
                        ArrayList<Integer> typeIDList = new ArrayList<>();
                        ArrayList<String> typeList = new ArrayList<>();
                        ArrayList<String> imageDetailList = new ArrayList<>();
                        ArrayList<String> youtubeList = new ArrayList<>();
                        ArrayList<String> descriptionList = new ArrayList<>();
                        JSONArray detailJsonArray = contentJsonArray.optJSONObject(i).optJSONArray("detail");
                        for (int j=0; j<detailJsonArray.length(); j++) {

                            typeIDList.add(detailJsonArray.optJSONObject(j).optInt("type_id"));
                            typeList.add(detailJsonArray.optJSONObject(j).optString("type"));
                            // If "image" or "lg" is missing, the chained call throws. The catch
                            // adds "", which keeps imageDetailList the same length as the other
                            // detail lists.
                            try {
                                imageDetailList.add(detailJsonArray.optJSONObject(j).optJSONObject("image").optJSONObject("lg").optString("source"));
                            } catch (Exception e) {
                                imageDetailList.add("");
                            }
                            youtubeList.add(detailJsonArray.optJSONObject(j).optString("youtube"));
                            descriptionList.add(detailJsonArray.optJSONObject(j).optString("discription"));
                        }
                        Log.d(TAG, "typeIDMap: " + idList.get(start + i) + ", " + typeIDList.size());
                        typeIDMap.put(idList.get(start + i), typeIDList);
                        typeMap.put(idList.get(start + i), typeList);
                        imageMap.put(idList.get(start + i), imageDetailList);
                        youtubeMap.put(idList.get(start + i), youtubeList);
                        descriptionMap.put(idList.get(start + i), descriptionList);
                    }
                }
            }
        } catch (JSONException e) {
            // Parse failures are only logged. The rows added before the failure stay in the lists
            // and are shown by the notify call below.
            Log.d(TAG, "JSONException: " + e.toString());
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException: " + e.toString());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Remembers the tapped ID in projectID, then fetches that project. The reply is handed on only
     * while this fragment is still attached.
     */
    public void connectProjectDetailAPI(String projectID) {

        this.projectID = projectID;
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
     * Builds the Bundle for FragmentAnnouncementDetail from the first "content" item. Unlike the
     * detail Bundle built on the saved list, this one has no like-status or favorite entries. On a
     * status other than 200, it only shows the message as a toast.
     */
    private void callbackProjectDetailAPI(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            if (status == 200) {

                JSONArray contentJsonArray = jsonObject.optJSONArray("content");
                Bundle bundle = new Bundle();
                bundle.putString("title", getText(R.string.fragment_search_txt_title).toString());
                bundle.putString("id", projectID);
                bundle.putString("name", contentJsonArray.optJSONObject(0).optString("title"));
                bundle.putString("date", contentJsonArray.optJSONObject(0).optString("project_date"));
                bundle.putString("like", contentJsonArray.optJSONObject(0).optString("like_count"));
                bundle.putString("publicLink", contentJsonArray.optJSONObject(0).optString("public_link"));
                bundle.putString("createDateTimeList", contentJsonArray.optJSONObject(0).optString("schedule_date"));

                ArrayList<Integer> typeIDList = new ArrayList<>();
                ArrayList<String> typeList = new ArrayList<>();
                ArrayList<String> imageList = new ArrayList<>();
                ArrayList<String> youtubeList = new ArrayList<>();
                ArrayList<String> descriptionList = new ArrayList<>();
                // Each detail block adds one entry to each of the five lists, so index j lines up
                // across typeIDList, typeList, imageList, youtubeList and descriptionList.
                JSONArray detailJsonArray = contentJsonArray.optJSONObject(0).optJSONArray("detail");
                for (int j=0; j<detailJsonArray.length(); j++) {

                    typeIDList.add(detailJsonArray.optJSONObject(j).optInt("type_id"));
                    typeList.add(detailJsonArray.optJSONObject(j).optString("type"));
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

                // Detail replaces this fragment in frame_layout and is put on the back stack, so
                // going back recreates this view and searches again from page 0.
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

    /**
     * Empties the row lists and the maps in place. These are the same list objects that setUI
     * handed to the adapter.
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
        imageCoverMap.clear();
        likeMemberMap.clear();
        imageMap.clear();
        descriptionMap.clear();
        youtubeMap.clear();
        typeIDMap.clear();
        typeMap.clear();
    }
}
