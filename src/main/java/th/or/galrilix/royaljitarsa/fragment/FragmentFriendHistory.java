/*
 * Shows another member's profile page: a header, a friend preview, storage thumbnails, skills,
 * joined projects and a paged feed of that member's topics, each loaded by its own server call.
 * onCreateView first fills the header from the signed-in viewer's stored preferences, then
 * connectProfileAPI starts a chain in which each reply starts the next request: profile, friends,
 * storage, skills, joined projects, then the first feed page. The viewed member comes from the
 * arguments memberID, email and relationStatus, while most requests carry the viewer's own id and
 * login token from AppPreference. Feed topics live in parallel lists plus per-topic maps keyed by
 * the topic id string, and entry i of each list matches the i-th FeedView added to layout, which
 * deletion relies on. Later feed pages load when the scroll view reaches its bottom while the
 * progress bar is hidden, and offset counts the pages received.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.EditUserData;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.VerifyUser;
import th.or.galrilix.royaljitarsa.adapter.FragmentMeHistoryListAdapter;
import th.or.galrilix.royaljitarsa.adapter.ImageAdapter;
import th.or.galrilix.royaljitarsa.connection.AddFriendAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteTopicAPI;
import th.or.galrilix.royaljitarsa.connection.FriendAPI;
import th.or.galrilix.royaljitarsa.connection.FriendAbilityAPI;
import th.or.galrilix.royaljitarsa.connection.FriendByMemberAPI;
import th.or.galrilix.royaljitarsa.connection.FriendJoinAPI;
import th.or.galrilix.royaljitarsa.connection.GetFriendProfileAPI;
import th.or.galrilix.royaljitarsa.connection.MyStorageAPI;
import th.or.galrilix.royaljitarsa.connection.ProfileFeedAPI;
import th.or.galrilix.royaljitarsa.customview.FeedView;
import th.or.galrilix.royaljitarsa.customview.FriendView;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentFriendHistory extends Fragment{

    private String TAG = FragmentFriendHistory.class.getSimpleName();
    /**
     * Application context taken in initValue; used by the proof-row click handler for
     * AppPreference.getInstance and by addSkillToLayout for the chip background drawable.
     */
    private Context context;
    private ProgressBar progressBar;
    public FragmentFriendHistory fragmentFriendHistory;
    private AppPreference appPreference;
    /**
     * Header values first read from the viewer's own preferences in initValue; callBackProfileAPI
     * later overwrites ranking with the viewed member's value.
     */
    private String urlImageProfile = "";
    private String name = "";
    private String age = "";
    private String ranking = "";
    /**
     * Relation to the viewed member: starts from the "relationStatus" argument, 0 when absent
     * since Bundle.getInt defaults to 0, and is replaced by the profile reply;
     * setLayoutAddFriendVisible only knows 1 to 4 and hides the add-friend row for anything else.
     */
    private int relationStatus = 0;

    /**
     * 8 dp in pixels, set in initValue before initUI builds the margins from it; if initUI ran
     * first every friend margin would be zero.
     */
    private int dpToPx = 0;
    private String isVolunteer = "0";
    /**
     * limit is the feed page size and offset the number of pages received so far; the request
     * offset is their product, so after two pages the next request sends offset 20 with limit 10.
     */
    private int limit = 10;
    private int offset = 0;

    private Fragment selectedFragment = null;

    private ScrollView scrollView;
    private GridView gridMyStorage;
    private LinearLayout layoutAddFriend;
    private TextView btnAddFriend;
    private CircleImageView imgProfile;
    private SukhumvitTextView txtName, txtAge;
    private RelativeLayout layoutMember;
    private LinearLayout layoutEditProfile;
    private LinearLayout layoutProofJitarsa;
    private LinearLayout layoutFriend;
    private LinearLayout layout;
    private TextView txtMyStorageMore;
    private TextView txtAddFriend;

    private FlexboxLayout layoutSkill;
    private ImageView imgRating1, imgRating2, imgRating3, btnAddSkill;
    private TextView txtAddSkill;

    /**
     * Friend preview params: each row spans the full width, and each FriendView has width 0 with
     * weight 1, so in a row with weight sum 4 the views split the width equally.
     */
    private LinearLayout.LayoutParams paramsFriend, paramsFriendView;
    private FlexboxLayout.LayoutParams params;

    private ListView listView;
    private FragmentMeHistoryListAdapter adapter;

    private ImageAdapter myStorageAdapter;
    /**
     * Empty lists the history adapter is first bound to in setUI; connectJoinAPI later hands the
     * adapter the join lists instead.
     */
    private ArrayList<String> projectList, dateList;
    private String memberID = "";
    private String email = "";

    private DeleteTopicAPI deleteTopicAPI;
    private ProfileFeedAPI profileFeedAPI;
    private Utils utils;

    /**
     * Per-topic lists keyed by the topic id string: covers for every loaded topic, and detail
     * entries (image, description, youtube link, type) only when the viewer's volunteer flag is
     * "0".
     */
    private HashMap<String, ArrayList<String>> imageCoverMap, imageMap, descriptionMap, youtubeMap, typeMap;
    private HashMap<String, ArrayList<Integer>> typeIDMap;
    /**
     * Parallel feed lists: index i of each holds the i-th loaded topic, which is also child i of
     * layout, so every append and removal must touch all of them together.
     */
    private ArrayList<String> idList, nameList, postNameList, feedDateList, memberIDList, profileImageList,
            provinceList, likeList, typeFeedList, placeList, shortDescriptionList, publicLinkList;

    private ArrayList<String> permissionList;
    private ArrayList<Integer> commentCountList;

    private ArrayList<Boolean> likeStatusList;
    /**
     * Month name arrays from resources; only monthTHList is read, by convertDate, at index month
     * minus 1.
     */
    private String[] arrMonthEN, arrMonthTH;
    private ArrayList<String> monthENList, monthTHList;

    private FriendByMemberAPI friendByMemberAPI;
    private ArrayList<Integer> friendStatusList;
    /**
     * Parallel lists for the friend preview, cleared and refilled from each friend reply; entry j
     * of each list describes the same friend.
     */
    private ArrayList<String> friendMemberIDList, friendEmailList, friendPhoneNumberList, friendFullnameList, friendDisplayNameList, friendProfileImageList;

    private FriendAbilityAPI abilityAPI;
    private ArrayList<String> skillNameList;
    private FriendJoinAPI joinAPI;
    /**
     * Parallel lists from the join reply; dates are stored already converted by convertDate.
     */
    private ArrayList<String> joinRegistDateList, joinProjectNameList, joinUnitNameList, joinRegistStatus;

    private MyStorageAPI myStorageAPI;
    /**
     * Every storage source from the latest reply; the grid is given only the first eight.
     */
    private ArrayList<String> myStorageSourceList;

    private FriendAPI friendAPI;

    private GetFriendProfileAPI getFriendProfileAPI;
    private ArrayList<String> categoryIDList;

    /**
     * Reused by displayFragment for each navigation; goToReport and goToSetVisibleStatus build
     * their own local transaction instead.
     */
    private FragmentTransaction transaction;
    /**
     * Held in a field so onDestroyView removes the very instance setListener added.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public FragmentFriendHistory(){
        // Required empty public constructor
    }

    /**
     * Sets no arguments, while initValue reads memberID, email and relationStatus from
     * getArguments(), so arguments must be set on the result before its view is created.
     */
    public static FragmentFriendHistory newInstance() {
        FragmentFriendHistory fragment = new FragmentFriendHistory();
        return fragment;
    }

    /**
     * Expects a "memberID" and an "email" string and optionally an int "relationStatus";
     * addFriendToLayout passes only the first two, so relationStatus stays 0 until the profile
     * reply sets it.
     */
    public static FragmentFriendHistory newInstance(Bundle bundle) {
        FragmentFriendHistory fragment = new FragmentFriendHistory();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order of the calls matters: initValue sets dpToPx and creates the lists, initUI builds
     * layout params from dpToPx, setUI binds adapters to the lists, setListener attaches handlers,
     * and only then does the request chain start, since its callbacks write into those views and
     * lists.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_history, container, false);

        initValue();
        initUI(view);
        setUI();
        setListener();

        connectProfileAPI();

        return view;
    }

    @Override
    public void onDestroyView(){
        // The scroll listener sits on the window's tree, which outlives this view: a new view adds
        // its own.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroyView();
    }

    /**
     * Reads stored preferences and the arguments, then creates every list and map the callbacks
     * append to; it runs before any request so no callback meets a null list.
     */
    private void initValue(){
        fragmentFriendHistory = new FragmentFriendHistory();
        appPreference = new AppPreference(getActivity());
        urlImageProfile = appPreference.getProfileImage();
        name = appPreference.getFullname();
        age = appPreference.getAge();
        isVolunteer = appPreference.getIsVolunteer();
        ranking = appPreference.getRanking();
        Log.d(TAG, "ranking: " + ranking);

        // getArguments() must be non-null here; a missing "memberID" or "email" key leaves that
        // field null.
        memberID = getArguments().getString("memberID");
        email = getArguments().getString("email");
        relationStatus = getArguments().getInt("relationStatus");
        // The posts are built from the start with the view, so paging starts at the first page; a
        // return from another screen goes on where the shown posts end.
        offset = 0;
        utils = new Utils(getActivity());
        dpToPx = utils.convertDpToPx(8);

        arrMonthEN = this.getResources().getStringArray(R.array.month_en);
        arrMonthTH = this.getResources().getStringArray(R.array.month_th);
        monthENList = new ArrayList<>(Arrays.asList(arrMonthEN));
        monthTHList = new ArrayList<>(Arrays.asList(arrMonthTH));

        projectList = new ArrayList<>();
        dateList = new ArrayList<>();

        context = getActivity().getApplicationContext();

        friendMemberIDList = new ArrayList<>();
        friendEmailList = new ArrayList<>();
        friendPhoneNumberList = new ArrayList<>();
        friendFullnameList = new ArrayList<>();
        friendDisplayNameList = new ArrayList<>();
        friendProfileImageList = new ArrayList<>();
        friendStatusList = new ArrayList<>();

        myStorageSourceList = new ArrayList<>();
        skillNameList = new ArrayList<>();

        joinRegistDateList = new ArrayList<>();
        joinProjectNameList = new ArrayList<>();
        joinUnitNameList = new ArrayList<>();
        joinRegistStatus = new ArrayList<>();

        categoryIDList = new ArrayList<>();

        /* Profile Feed Data */

        idList = new ArrayList<>();
        nameList = new ArrayList<>();
        memberIDList = new ArrayList<>();
        profileImageList = new ArrayList<>();
        postNameList = new ArrayList<>();
        feedDateList = new ArrayList<>();
        provinceList = new ArrayList<>();
        placeList = new ArrayList<>();
        likeList = new ArrayList<>();
        typeFeedList = new ArrayList<>();
        shortDescriptionList = new ArrayList<>();
        publicLinkList = new ArrayList<>();
        likeStatusList = new ArrayList<>();
        commentCountList = new ArrayList<>();
        permissionList = new ArrayList<>();

        /* Sub ArrayList */
        imageCoverMap = new HashMap<>();
        imageMap = new HashMap<>();
        descriptionMap = new HashMap<>();
        youtubeMap = new HashMap<>();
        typeIDMap = new HashMap<>();
        typeMap = new HashMap<>();
    }

    /**
     * Finds the views and creates the two adapters and the layout params; it must follow initValue
     * because the margins use dpToPx.
     */
    private void initUI(View view){
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        layoutAddFriend = (LinearLayout) view.findViewById(R.id.layoutAddFriend);
        btnAddFriend = (TextView) view.findViewById(R.id.btnAddFriend);
        imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
        txtName = (SukhumvitTextView) view.findViewById(R.id.txtName);
        txtAge = (SukhumvitTextView) view.findViewById(R.id.txtAge);
        layoutMember = (RelativeLayout) view.findViewById(R.id.layoutMember);
        layoutEditProfile = (LinearLayout) view.findViewById(R.id.layoutEditProfile);
        layoutProofJitarsa = (LinearLayout) view.findViewById(R.id.layoutProofJitarsa);
        layoutFriend = (LinearLayout) view.findViewById(R.id.layoutFriend);
        txtAddFriend = (TextView) view.findViewById(R.id.txtAddFriend);
        gridMyStorage = (GridView) view.findViewById(R.id.gridMyStorage);

        myStorageAdapter = new ImageAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new FragmentMeHistoryListAdapter(getActivity());
        layout = (LinearLayout) view.findViewById(R.id.layout);

        imgRating1 = (ImageView) view.findViewById(R.id.imgRating1);
        imgRating2 = (ImageView) view.findViewById(R.id.imgRating2);
        imgRating3 = (ImageView) view.findViewById(R.id.imgRating3);

        txtAddSkill = (TextView) view.findViewById(R.id.txtAddSkill);
        btnAddSkill = (ImageView) view.findViewById(R.id.btnAddSkill);
        layoutSkill = (FlexboxLayout) view.findViewById(R.id.layoutSkill);

        params  = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);

        paramsFriend = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsFriendView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsFriendView.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        paramsFriendView.weight = 1;

        txtMyStorageMore = (TextView) view.findViewById(R.id.txtMyStorageMore);
    }

    /**
     * Shows a first version of the header from the viewer's own preferences and binds both
     * adapters to their still empty lists; callBackProfileAPI later overwrites the header with the
     * viewed member's data.
     */
    private void setUI(){

        if(isVolunteer.equals("2")){
            layoutProofJitarsa.setVisibility(View.GONE);
        }

        // Parses the stored preference ranking with no catch around it, so a stored value that is
        // not an integer throws out of onCreateView.
        checkRanking();
        Glide.with(this)
                .load(urlImageProfile)
                .apply(RequestOptions.centerCropTransform()
                        .priority(Priority.HIGH))
                .into(imgProfile);

        txtName.setText(name);
        txtAge.setText(appPreference.getProvinceName());

        if(urlImageProfile.equals("")){
            layoutMember.setVisibility(View.GONE);
        }

        adapter.setDateList(dateList);
        adapter.setProjectList(projectList);
        listView.setAdapter(adapter);
        listView.invalidateViews();
        adapter.notifyDataSetChanged();
        // From Lollipop on, the list scrolls nested inside the ScrollView; on older versions its
        // height is instead set once, here, to the summed height of its rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        } else {
            setListViewHeightBasedOnChildren(listView);
        }

        /* Invisible Button at Friend History */
        layoutAddFriend.setVisibility(View.GONE);
        layoutEditProfile.setVisibility(View.GONE);
        layoutProofJitarsa.setVisibility(View.GONE);
        btnAddSkill.setVisibility(View.GONE);
        txtAddSkill.setVisibility(View.GONE);

        myStorageAdapter.setImageList(myStorageSourceList);
        gridMyStorage.setAdapter(myStorageAdapter);
        myStorageAdapter.notifyDataSetChanged();
        gridMyStorage.invalidateViews();

        // relationStatus here is still the argument value; the profile reply runs this again with
        // the server's value.
        setLayoutAddFriendVisible();
    }

    /**
     * Attaches the click handlers and the scroll listener; after the first page, the scroll
     * listener is what drives feed paging.
     */
    private void setListener(){
        layoutEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), EditUserData.class);
                startActivity(intent);
            }
        });

        layoutProofJitarsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("Valunteer :",AppPreference.getInstance(context).getIsVolunteer());
                // Opens VerifyUser only when the stored volunteer flag is not "2"; setUI hides
                // this row in any case.
                if(!AppPreference.getInstance(context).getIsVolunteer().equals("2")){
                    Intent intent = new Intent(getActivity().getApplicationContext(), VerifyUser.class);
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        layoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes btnAddFriend so a successful reply can change its text and disable it.
                connectAddFriendAPI(memberID, btnAddFriend);
            }
        });

        txtAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens FragmentMeMyStorage for the viewed member, marked with isFriend true.
                Bundle bundle = new Bundle();
                bundle.putString("memberID", memberID);
                bundle.putString("email", email);
                bundle.putBoolean("isFriend", true);
                displayFragment(FragmentMeMyStorage.newInstance(bundle));
            }
        });

        txtMyStorageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "txtMyStorageMore click!!!");
                // Opens FragmentMeImage on the viewed member's images with album creation turned
                // off.
                Bundle bundle = new Bundle();
                bundle.putString("ownerID", memberID);
                bundle.putBoolean("canCreateAlbum", false);
                displayFragment(FragmentMeImage.newInstance(bundle));
            }
        });

        txtAddSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnAddSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to txtAddSkill's click handler, whose body is empty; setUI hides both
                // views.
                txtAddSkill.performClick();
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Bottom test: the content's bottom edge is within the visible window; for example
                // a child bottom of 2000 px, a view height of 800 px and scrollY 1200 give 2000 <=
                // 2000, so the view counts as at the bottom.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                    //scroll view is at bottom
                    Log.d(TAG, "scroll view is at bottom");
                    // The progress bar is visible while a feed request runs, so this check keeps a
                    // second page request from starting while one is still pending; without it
                    // every scroll event at the bottom would send another request.
                    if(progressBar.getVisibility() == View.GONE)
                        connectProfileFeedAPI();
                } else {
                    //scroll view is not at bottom
                    Log.d(TAG, "scroll view is not at bottom");
                }
            }
        });
    }
    /**
     * Sums the measured heights of all rows plus the dividers between them and sets that as the
     * ListView's height, so a list inside a ScrollView shows every row without scrolling itself;
     * for example 3 rows of 40 px with 2 px dividers give 120 + 2 * 2 = 124 px. Returns without
     * change when no adapter is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The width value is carried but the mode is UNSPECIFIED, so rows measure at their natural
        // size rather than being fitted to the list's width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passes the previous row back as the convertView argument, letting the adapter reuse
            // one view for every measurement.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)

                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    /**
     * Shows as many rating stars as the ranking number, from 0 to 3; any other integer leaves the
     * stars as they were, and text that is not an integer throws NumberFormatException.
     */
    private void checkRanking(){
        int rank = Integer.parseInt(ranking);
        if(rank == 0){
            imgRating1.setVisibility(View.GONE);
            imgRating2.setVisibility(View.GONE);
            imgRating3.setVisibility(View.GONE);
        }else if(rank == 1){
            imgRating1.setVisibility(View.VISIBLE);
            imgRating2.setVisibility(View.GONE);
            imgRating3.setVisibility(View.GONE);
        }else if(rank == 2){
            imgRating1.setVisibility(View.VISIBLE);
            imgRating2.setVisibility(View.VISIBLE);
            imgRating3.setVisibility(View.GONE);
        }else if(rank == 3){
            imgRating1.setVisibility(View.VISIBLE);
            imgRating2.setVisibility(View.VISIBLE);
            imgRating3.setVisibility(View.VISIBLE);
        }
    }

    //************************************************** Callback API **************************************************//

    private void connectProfileAPI(){

        // First link of the chain: asks for the viewed member's profile using the viewer's id and
        // token, and its reply updates the header and then starts connectFriendByMemberAPI.
        Log.d(TAG, "memberID: " + memberID);
        Log.d(TAG, "email: " + email);

        getFriendProfileAPI = new GetFriendProfileAPI();
        getFriendProfileAPI.setMemberID(appPreference.getUserID());
        getFriendProfileAPI.setEmail(email);
        getFriendProfileAPI.setTokenLogin(appPreference.getTokenLogin());
        getFriendProfileAPI.setFriendID(memberID);

        getFriendProfileAPI.setListener(new GetFriendProfileAPI.GetFriendProfileAPIListener() {
            @Override
            public void onGetFriendProfileAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetFriendProfileAPIPostExecuteConcluded(String result) {
                // Hidden before the reply is parsed; the next request's pre-execute callback shows
                // it again.
                progressBar.setVisibility(View.GONE);
                callBackProfileAPI(result);
                // The chain goes on whatever happened in the parse, because callBackProfileAPI
                // catches its own errors.
                connectFriendByMemberAPI();
            }
        });
        getFriendProfileAPI.execute("");
    }

    /**
     * Fetches a friend list for friendID memberID using the viewer's id, email and token and the
     * status "4" as given, fills the friend lists and the preview rows, then starts
     * connectMyStorageAPI.
     */
    private void connectFriendByMemberAPI(){
        friendByMemberAPI = new FriendByMemberAPI();
        friendByMemberAPI.setToken(appPreference.getTokenLogin());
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
                try{
                    // optJSONArray gives null when "data" is missing or not an array; the lists
                    // are then cleared and length() throws a NullPointerException, which the catch
                    // logs, so no rows are added. A reply that is not JSON at all throws earlier
                    // and leaves the lists untouched.
                    JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                    friendMemberIDList.clear();
                    friendEmailList.clear();
                    friendPhoneNumberList.clear();
                    friendFullnameList.clear();
                    friendDisplayNameList.clear();
                    friendProfileImageList.clear();
                    friendStatusList.clear();

                    for(int i = 0; i < jsonArray.length(); i++){
                        friendMemberIDList.add(jsonArray.optJSONObject(i).optString("member_id"));
                        friendEmailList.add(jsonArray.optJSONObject(i).optString("email"));
                        friendPhoneNumberList.add(jsonArray.optJSONObject(i).optString("phone_number"));
                        friendFullnameList.add(jsonArray.optJSONObject(i).optString("full_name"));
                        friendDisplayNameList.add(jsonArray.optJSONObject(i).optString("display_name"));
                        friendProfileImageList.add(jsonArray.optJSONObject(i).optString("profile_image"));
                        friendStatusList.add(jsonArray.optJSONObject(i).optInt("status"));
                    }

                    addFriendToLayout();
                }catch (Exception e){
                    Log.d(TAG, "Exception: " + e.toString());
                }
                // Sits outside the try, so the next link runs even when this reply failed to
                // parse.
                connectMyStorageAPI();
            }
        });
        friendByMemberAPI.execute("");
    }

    /**
     * Same parse and follow-up as connectFriendByMemberAPI, but the request carries the viewed
     * member's own memberID and email in place of the viewer's and sets no friendID.
     */
    private void connectFriendAPI(){
        friendAPI = new FriendAPI();
        friendAPI.setToken(appPreference.getTokenLogin());
        friendAPI.setMemberID(memberID);
        friendAPI.setEmail(email);
        friendAPI.setStatus("4");
        friendAPI.setListener(new FriendAPI.FriendAPIListener() {
            @Override
            public void onFriendAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendAPIPostExecuteConcluded(String result) {
                try{
                    JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                    friendMemberIDList.clear();
                    friendEmailList.clear();
                    friendPhoneNumberList.clear();
                    friendFullnameList.clear();
                    friendDisplayNameList.clear();
                    friendProfileImageList.clear();
                    friendStatusList.clear();

                    for(int i = 0; i < jsonArray.length(); i++){
                        friendMemberIDList.add(jsonArray.optJSONObject(i).optString("member_id"));
                        friendEmailList.add(jsonArray.optJSONObject(i).optString("email"));
                        friendPhoneNumberList.add(jsonArray.optJSONObject(i).optString("phone_number"));
                        friendFullnameList.add(jsonArray.optJSONObject(i).optString("full_name"));
                        friendDisplayNameList.add(jsonArray.optJSONObject(i).optString("display_name"));
                        friendProfileImageList.add(jsonArray.optJSONObject(i).optString("profile_image"));
                        friendStatusList.add(jsonArray.optJSONObject(i).optInt("status"));
                    }

                    addFriendToLayout();
                }catch (Exception e){
                    Log.d(TAG, "Exception: " + e.toString());
                }
                connectMyStorageAPI();
            }
        });
        friendAPI.execute("");
    }

    /**
     * Fetches storage items for memberID, keeps each item's "source" string and shows up to eight
     * in the grid, then starts connectSkillAPI whether or not the parse succeeded.
     */
    private void connectMyStorageAPI(){
        myStorageAPI = new MyStorageAPI();
        myStorageAPI.setMemberID(appPreference.getUserID());
        myStorageAPI.setToken(appPreference.getTokenLogin());
        myStorageAPI.setStorageID(memberID);
        myStorageAPI.setListener(new MyStorageAPI.MyStorageAPIListener() {
            @Override
            public void onMyStorageAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyStorageAPIPostExecuteConcluded(String result) {
                try{
                    JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                    myStorageSourceList.clear();

                    for(int i = 0; i < jsonArray.length(); i++){
                        myStorageSourceList.add(jsonArray.optJSONObject(i).optString("source"));
                    }

                    addStorageToLayout();
                }catch (Exception e){
                    Log.d(TAG, "Exception: " + e.toString());
                }
                connectSkillAPI();
            }
        });
        myStorageAPI.execute("");
    }

    /**
     * Reads "data" as an array of plain strings, one per skill, and shows each as a chip;
     * layoutSkill is emptied first so the chips reflect this reply only, then connectJoinAPI runs.
     */
    private void connectSkillAPI(){
        abilityAPI = new FriendAbilityAPI();
        abilityAPI.setMemberID(appPreference.getUserID());
        abilityAPI.setToken(appPreference.getTokenLogin());
        abilityAPI.setFriendID(memberID);
        abilityAPI.setListener(new FriendAbilityAPI.FriendAbilityAPIListener() {
            @Override
            public void onFriendAbilityAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendAbilityAPIPostExecuteConcluded(String result) {
                try{
                    JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                    skillNameList.clear();
                    layoutSkill.removeAllViews();
                    for(int i = 0; i < jsonArray.length(); i++){
                        skillNameList.add(jsonArray.optString(i));
                    }

                    addSkillToLayout();
                }catch (Exception e){
                    Log.d(TAG, "Exception: " + e.toString());
                }
                connectJoinAPI();
            }
        });
        abilityAPI.execute("");
    }

    /**
     * Last step before the feed: fills the join lists, rebinds the history adapter to them,
     * scrolls to the top and requests the first feed page.
     */
    private void connectJoinAPI(){
        joinAPI = new FriendJoinAPI();
        joinAPI.setMemberID(appPreference.getUserID());
        joinAPI.setToken(appPreference.getTokenLogin());
        joinAPI.setFriendID(memberID);
        joinAPI.setListener(new FriendJoinAPI.FriendJoinAPIListener() {
            // Does nothing, so the progress bar stays as the skill request left it, visible until
            // this reply arrives.
            @Override
            public void onFriendJoinAPIPreExecuteConcluded() {

            }

            @Override
            public void onFriendJoinAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                try{
                    JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                    joinRegistDateList.clear();
                    joinProjectNameList.clear();
                    joinUnitNameList.clear();
                    joinRegistStatus.clear();

                    for(int i = 0; i < jsonArray.length(); i++){
                        // A date that convertDate cannot split or read throws and ends the loop
                        // early; rows added before it are kept and still shown.
                        joinRegistDateList.add(convertDate(jsonArray.optJSONObject(i).optString("date")));
                        joinProjectNameList.add(jsonArray.optJSONObject(i).optString("project_name"));
                        joinUnitNameList.add(jsonArray.optJSONObject(i).optString("place"));
                        joinRegistStatus.add(jsonArray.optJSONObject(i).optString("status"));
                    }
                }catch (Exception e){
                    Log.d(TAG, "Exception: " + e.toString());
                }

                // Runs after the try, so the adapter is pointed at the join lists even when the
                // reply failed, showing whatever they hold.
                adapter.setDateList(joinRegistDateList);
                adapter.setProjectList(joinProjectNameList);
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
                // Moves to the top before the first feed page is requested directly from here.
                scrollView.fullScroll(ScrollView.FOCUS_UP);

                connectProfileFeedAPI();
            }
        });
        joinAPI.execute("");
    }

    /**
     * Parses the "data" object of the profile reply and replaces the header image, name, province,
     * stars and add-friend row with the viewed member's values. ranking and relationStatus are
     * stored in the fields so later calls see them. A missing "data" object, or a ranking that is
     * not an integer (including the empty string optString gives when the key is absent), throws
     * inside the try, and setLayoutAddFriendVisible is then skipped.
     */
    private void callBackProfileAPI(String result){
        try{
            JSONObject jsonObject = new JSONObject(result).optJSONObject("data");
            String displayName = jsonObject.optString("display_name");
            String identityCard = jsonObject.optString("identity_card");
            String phoneNumber = jsonObject.optString("phone_number");
            String profileImage = jsonObject.optString("profile_image");
            ranking = jsonObject.optString("ranking");
            String verify = jsonObject.optString("is_volunteer");
            relationStatus = jsonObject.optInt("relation_status");

            Log.d(TAG, "Friend Image: " + profileImage);

            Glide.with(this)
                    .load(profileImage)
                    .apply(RequestOptions.centerCropTransform()
                            .priority(Priority.HIGH))
                    .into(imgProfile);
            txtName.setText(displayName);
            txtAge.setText(jsonObject.optString("province_name"));
            checkRanking();

            setLayoutAddFriendVisible();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests one feed page of memberID's topics: limit items starting at item limit * offset, so
     * with offset 3 it asks for items 30 to 39. The bar is shown in pre-execute and hidden after
     * the reply is parsed, which lets the scroll listener ask again.
     */
    private void connectProfileFeedAPI(){
        profileFeedAPI = new ProfileFeedAPI();
        profileFeedAPI.setMemberID(appPreference.getUserID());
        profileFeedAPI.setEmail(appPreference.getEmail());
        profileFeedAPI.setToken(appPreference.getTokenLogin());
        profileFeedAPI.setLimit(""+limit);
        profileFeedAPI.setOffset(""+limit*offset);
        profileFeedAPI.setProfileID(memberID);
        profileFeedAPI.setListener(new ProfileFeedAPI.ProfileFeedAPIListener() {
            @Override
            public void onProfileFeedAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProfileFeedAPIPostExecuteConcluded(String result) {
                callbackProfileFeedAPI(result);
                progressBar.setVisibility(View.GONE);
            }
        });

        profileFeedAPI.execute("");
    }

    //************************************************** Callback API **************************************************//

    private void addFriendToLayout(){
        // Lays out the friend preview in rows of four FriendViews and at most two rows, so at most
        // eight friends show. Rows needed are size / 4 rounded up: 10 friends give 2 + 1 = 3, cut
        // to 2, showing friends 0 to 7. Rows are appended to layoutFriend without removing earlier
        // ones.
        int size = friendMemberIDList.size();
        int subLayoutSize = size/4;
        if(size%4 > 0)
            subLayoutSize++;

        Log.d(TAG, "subLayoutSize: " + subLayoutSize);

        for(int i = 0; i < subLayoutSize && i < 2; i++){
            LinearLayout subLayout = new LinearLayout(getActivity());
            subLayout.setLayoutParams(paramsFriend);
            subLayout.setGravity(Gravity.CENTER_VERTICAL);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setWeightSum(4);

            // j runs from i * 4 up to i * 4 + 3 and stops early on a short last row; the bound
            // reads friendDisplayNameList, which is filled in step with friendMemberIDList.
            for(int j = i*4 ; j < friendDisplayNameList.size() && j < (i+1)*4 ; j++){
                FriendView friendView = new FriendView(getActivity());
                friendView.setLayoutParams(paramsFriendView);
                friendView.setImageView(friendProfileImageList.get(j));
                friendView.setTextView(friendDisplayNameList.get(j));

                // Copied into a final local so each click handler keeps its own friend index.
                final int index = j;
                friendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the viewer's own entry opens FragmentMeHistory; any other opens
                        // a new FragmentFriendHistory for that friend, with no relationStatus
                        // argument.
                        if(friendMemberIDList.get(index).equals(appPreference.getUserID())){
                            displayFragment(FragmentMeHistory.newInstance());
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putString("memberID", friendMemberIDList.get(index));
                            bundle.putString("email", friendEmailList.get(index));
                            displayFragment(FragmentFriendHistory.newInstance(bundle));
                        }
                    }
                });

                subLayout.addView(friendView);
                Log.d(TAG, "Add FriendView index: " + j);
            }
            layoutFriend.addView(subLayout);
            Log.d(TAG, "Add Layout: " + i);
        }
    }

    /**
     * Copies at most the first eight sources into a new list for the grid adapter;
     * myStorageSourceList itself keeps all of them.
     */
    private void addStorageToLayout(){
        ArrayList<String> storageList = new ArrayList<>();

        for(int i = 0; i < myStorageSourceList.size() && i < 8; i++){
            storageList.add(myStorageSourceList.get(i));
        }

        myStorageAdapter.setImageList(storageList);
        myStorageAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one padded, centred chip with 10 sp black text per skill name, in reply order; it does
     * not clear layoutSkill, which its caller does first.
     */
    private void addSkillToLayout(){
        for (int i = 0; i < skillNameList.size(); i++){
            SukhumvitTextView textView = new SukhumvitTextView(getActivity());
            textView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_blue_corner_white_background_padding));
            textView.setTextColor(Color.BLACK);
            textView.setText(skillNameList.get(i));
            textView.setTextSize(10f);
            layoutSkill.addView(textView);
        }
    }

    /**
     * Appends one page of topics: for each item it extends every parallel list, stores its covers
     * and details under its id, builds a FeedView with menu handlers and adds it to layout. New
     * items are written at start + x, where start is idList's size before the page, so with 10
     * topics already loaded the third new one sits at index 12. A status other than 200 adds
     * nothing.
     */
    private void callbackProfileFeedAPI(String result){
        // The reply may come after the user has left this screen.
        if (!isAdded()) {
            return;
        }

        int status = -1;
        String statusDetail = "";
        try{
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.optInt("status");
            statusDetail = jsonObject.optString("status_detail");
            Log.d(TAG, "statusDetail: " + statusDetail);
            if(status == 200){

                JSONArray jsonArray = jsonObject.optJSONArray("content");
                // Taken before anything is appended, so start + x indexes this page's items in
                // every list.
                int start = idList.size();
                for(int x = 0 ; x < jsonArray.length() ; x++){
                    // Ids are stored as strings of the int "id", so a missing id becomes "0"; two
                    // topics with the same id would share one map entry, and indexOf would find
                    // only the first.
                    idList.add(""+jsonArray.optJSONObject(x).optInt("id"));
                    nameList.add(jsonArray.optJSONObject(x).optString("title"));
                    // An empty or missing "province" or "image_cover" array reads as "" or no
                    // covers. In the "0" case each feed item must carry a "detail" array. Only
                    // JSONException is caught here, so a null from that lookup is not handled.
                    provinceList.add(Utils.provinceName(jsonArray.optJSONObject(x)));
                    likeList.add(jsonArray.optJSONObject(x).optString("like_count"));
                    typeFeedList.add(jsonArray.optJSONObject(x).optString("type_feed"));
                    commentCountList.add(jsonArray.optJSONObject(x).optInt("comment_count"));
                    permissionList.add(jsonArray.optJSONObject(x).optString("permission"));

                    ArrayList<String> imageCover = new ArrayList<>();

                    JSONArray imageCoverArray = jsonArray.optJSONObject(x).optJSONArray("image_cover");
                    // The null check lets a topic without covers map to an empty list; each
                    // present entry must carry an "lg" object, since a null there throws a
                    // NullPointerException that the JSONException catch does not take.
                    for(int i = 0; imageCoverArray != null && i < imageCoverArray.length(); i++){
                        imageCover.add(imageCoverArray.optJSONObject(i).optJSONObject("lg").optString("source"));
                    }
                    imageCoverMap.put(idList.get(start + x), imageCover);

                    // The branch follows the viewer's stored volunteer flag, not anything in the
                    // item: "0" takes project fields, with the app name as poster and an empty
                    // profile image, and any other value takes the poster's member fields with an
                    // empty description and link.
                    if(appPreference.getIsVolunteer().equals("0")){
                        // categoryIDList and placeList grow only in this branch, so in the other
                        // case they fall out of step with idList; no index lookup in this class
                        // reads them.
                        categoryIDList.add(""+jsonArray.optJSONObject(x).optInt("category_id"));
                        memberIDList.add("");
                        profileImageList.add("");
                        postNameList.add(getActivity().getText(R.string.app_name).toString());
                        feedDateList.add(formatToYesterdayOrToday(jsonArray.optJSONObject(x).optString("project_date")));
                        placeList.add(jsonArray.optJSONObject(x).optString("place"));
                        shortDescriptionList.add(jsonArray.optJSONObject(x).optString("short_description"));
                        publicLinkList.add(jsonArray.optJSONObject(x).optString("public_link"));
                        likeStatusList.add(jsonArray.optJSONObject(x).optBoolean("like_status"));
                    }else{
                        Log.d(TAG, "profile_imagexxx: "+jsonArray.optJSONObject(x).optString("profile_image"));
                        feedDateList.add(formatToYesterdayOrToday(jsonArray.optJSONObject(x).optString("schedule_date")));
                        memberIDList.add(jsonArray.optJSONObject(x).optString("member_id"));
                        profileImageList.add(jsonArray.optJSONObject(x).optString("profile_image"));
                        postNameList.add(jsonArray.optJSONObject(x).optString("member_name"));
                        shortDescriptionList.add("");
                        likeStatusList.add(jsonArray.optJSONObject(x).optBoolean("like_status"));
                        publicLinkList.add("");

                        Log.d(TAG, "Add LikeStatus: " + likeStatusList.get(start + x));
                    }

                    // Detail lists are built only in the "0" case; otherwise the five detail maps
                    // have no entry for this id and the FeedView detail setters below receive
                    // null.
                    if(appPreference.getIsVolunteer().equals("0")){
                        /* Add Detail */

                        ArrayList<Integer> detailTypeID = new ArrayList<>();
                        ArrayList<String> detailType = new ArrayList<>();
                        ArrayList<String> detailImage = new ArrayList<>();
                        ArrayList<String> detailYoutube = new ArrayList<>();
                        ArrayList<String> detailDescription = new ArrayList<>();

                        JSONArray detailArray = jsonArray.optJSONObject(x).optJSONArray("detail");
                        for(int i = 0; i < detailArray.length(); i++){
                            detailTypeID.add(detailArray.optJSONObject(i).optInt("type_id"));
                            detailType.add(detailArray.optJSONObject(i).optString("type"));

                            // A detail without "image" or "lg" gets "" so the five detail lists
                            // keep exactly one entry per detail.
                            try{
                                detailImage.add(detailArray.optJSONObject(i).optJSONObject("image").optJSONObject("lg").optString("source"));
                            }catch (Exception e){
                                detailImage.add("");
                            }

                            detailYoutube.add(detailArray.optJSONObject(i).optString("youtube"));
                            detailDescription.add(detailArray.optJSONObject(i).optString("discription"));
                        }

                        typeIDMap.put(idList.get(start + x), detailTypeID);
                        typeMap.put(idList.get(start + x), detailType);
                        imageMap.put(idList.get(start + x), detailImage);
                        youtubeMap.put(idList.get(start + x), detailYoutube);
                        descriptionMap.put(idList.get(start + x), detailDescription);
                    }

                    Log.d(TAG, "typeIDMap.get(idList.get(x)): "+typeIDMap.get(idList.get(start + x)));
                    // FeedView receives this fragment as well as the activity.
                    final FeedView feedView = new FeedView(getActivity(), this);
                    // The tag holds the topic id; the menu handlers below find the topic's current
                    // index with idList.indexOf(tag), which stays correct after earlier topics are
                    // deleted and indexes shift.
                    feedView.setTag(""+idList.get(start + x));
                    feedView.setImageView(profileImageList.get(start + x));
                    feedView.setTopicID(idList.get(start + x));
                    feedView.setName(nameList.get(start + x));
                    feedView.setPostName(postNameList.get(start + x));
                    feedView.setImageList(imageCoverMap.get(idList.get(start + x)));
                    feedView.setPostDate(feedDateList.get(start + x));
                    feedView.setDescription(shortDescriptionList.get(start + x));
                    feedView.setLike(likeList.get(start + x));

                    feedView.setDetailImageList(imageMap.get(idList.get(start + x)));
                    feedView.setDetailYoutubeList(youtubeMap.get(idList.get(start + x)));
                    feedView.setDetailDescriptionList(descriptionMap.get(idList.get(start + x)));
                    feedView.setDetailTypeIDList(typeIDMap.get(idList.get(start + x)));
                    feedView.setDetailTypeList(typeMap.get(idList.get(start + x)));
                    feedView.setMemberID(memberIDList.get(start + x));
                    feedView.setTypeFeed(typeFeedList.get(start + x));
                    feedView.setPublicLink(publicLinkList.get(start + x));
                    feedView.setLikeStatus(likeStatusList.get(start + x));
                    feedView.setCommentCount(commentCountList.get(start + x));
                    // Passes the fragment's whole permissionList object, the same one for every
                    // FeedView, and then this topic's own entry.
                    feedView.setPermissionList(permissionList);
                    feedView.setPermission(permissionList.get(start + x));

                    feedView.btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                                    .setHashtag("#"+getActivity().getText(R.string.app_name).toString())
                                    .build();
                            // Sharing uses the first cover image as the link; a topic without one
                            // is shared by its quote alone.
                            ArrayList<String> cover = imageCoverMap.get(feedView.getTag().toString());
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setQuote(nameList.get(idList.indexOf(feedView.getTag().toString())))
                                    .setContentUrl(cover.isEmpty() ? null : Uri.parse(cover.get(0)))
                                    .build();

                            ShareDialog.show(getActivity(), content);
                        }
                    });

                    feedView.btnReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Go to report page
                            Log.d(TAG, "view.getTag: "+feedView.getTag());
                            Log.d(TAG, "idList.get(x): "+idList.indexOf(Integer.parseInt(feedView.getTag().toString())));

                            goToReport(feedView.getTag().toString());
                            feedView.layoutMenu.setVisibility(View.GONE);
                        }
                    });

                    feedView.btnVisibleStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goToSetVisibleStatus(feedView.getTag().toString());
                            feedView.layoutMenu.setVisibility(View.GONE);
                        }
                    });

                    feedView.btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Go to delete post dialog
                            goToDeleteTopicDialog(feedView.getTag().toString());
                            feedView.layoutMenu.setVisibility(View.GONE);
                        }
                    });

                    // Added last, so child order in layout matches index order in the feed lists,
                    // which removeTopicFromList relies on.
                    layout.addView(feedView);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The page counter advances after every feed response the shown screen takes, including a
        // non-200 status or a JSONException, so the next scroll to the bottom always asks for the
        // following page.
        offset++;
    }

    /**
     * Turns a dash-separated year-month-day string into day, Thai month name and Buddhist Era
     * year, which is the Gregorian year plus 543: "2019-03-07" gives "07", the third entry of
     * monthTHList and "2562". The day piece is kept as given, leading zero included; fewer than
     * three pieces or a month outside 1 to 12 throws.
     */
    private String convertDate(String date){
        String year = date.split("-")[0];
        String month = date.split("-")[1];
        String day = date.split("-")[2];
        Log.d(TAG, "year: " + year);
        Log.d(TAG, "month: " + month);
        Log.d(TAG, "day: " + day);

        String newDate = day + " " + monthTHList.get(Integer.parseInt(month)-1) + " " + (Integer.parseInt(year)+543);
        Log.d(TAG, "newDate: " + newDate);

        return newDate;
    }

    /**
     * Replaces the activity's frame_layout content with fragment and pushes the change on the back
     * stack under the fragment's simple class name, so Back returns to this profile.
     */
    public void displayFragment(Fragment fragment){
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }
    /*********************************************************************************************************************
     * Topic Menu
     **********************************************************************************************************************/
    private void goToReport(String id){
        // Opens FragmentReport for the topic with its id and title; the id must be in idList,
        // since indexOf gives -1 otherwise and get(-1) throws.
        Log.d(TAG, "id: "+id);
        Log.d(TAG, "idList.indexOf(id): "+idList.indexOf(id));
        Log.d(TAG, "nameList: "+nameList.get(idList.indexOf(id)));

        Bundle bundle = new Bundle();
        bundle.putString("topicID", id);
        bundle.putString("topicName", nameList.get(idList.indexOf(id)));
        bundle.putBoolean("isTopic", true);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentReport fragmentReport = FragmentReport.newInstance(bundle);
        transaction.replace(R.id.frame_layout, fragmentReport);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Opens FragmentSettingSeePostByID with the topic id and its current entry from
     * permissionList.
     */
    private void goToSetVisibleStatus(String id){
        Bundle bundle = new Bundle();
        bundle.putString("topicID", id);
        bundle.putString("permission", permissionList.get(idList.indexOf(id)));

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentSettingSeePostByID fragmentSettingSeePostByID = FragmentSettingSeePostByID.newInstance(bundle);
        transaction.replace(R.id.frame_layout, fragmentSettingSeePostByID);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Reuses the dialog_login layout, with the delete-post title and the logout-confirm label on
     * OK; OK sends the delete request and closes the dialog, Cancel only closes it.
     */
    public void goToDeleteTopicDialog(final String id){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_login);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnOK = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.dialog_delete_post_txt_title).toString());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnOK.setText(getText(R.string.dialog_logout_btn_confirm));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDeleteTopicAPI(id);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Removes the topic locally once any reply arrives, without reading the result; the index is
     * looked up at reply time so it matches the lists after other removals.
     */
    private void connectDeleteTopicAPI(final String id){
        deleteTopicAPI = new DeleteTopicAPI();
        deleteTopicAPI.setMemberID(appPreference.getUserID());
        deleteTopicAPI.setEmail(appPreference.getEmail());
        deleteTopicAPI.setToken(appPreference.getTokenLogin());
        deleteTopicAPI.setTopicID(id);

        deleteTopicAPI.setListener(new DeleteTopicAPI.DeleteTopicAPIListener() {
            @Override
            public void onDeleteTopicAPIPreExecuteConcluded() {
            }
            @Override
            public void onDeleteTopicAPIPostExecuteConcluded(String result) {

                removeTopicFromList(idList.indexOf(id));
            }
        });
        deleteTopicAPI.execute("");
    }

    /**
     * Drops topic x from every per-topic map and parallel list and removes child x from layout,
     * keeping list index and view position aligned. x must be a valid index, so -1 from an unknown
     * id throws. categoryIDList and placeList are left as they are.
     */
    public void removeTopicFromList(int x){
        // The maps are cleared first, while idList.get(x) still names this topic.
        imageCoverMap.remove(idList.get(x));
        imageMap.remove(idList.get(x));
        descriptionMap.remove(idList.get(x));
        youtubeMap.remove(idList.get(x));
        typeIDMap.remove(idList.get(x));
        typeMap.remove(idList.get(x));

        idList.remove(x);
        nameList.remove(x);
        postNameList.remove(x);
        feedDateList.remove(x);
        memberIDList.remove(x);
        commentCountList.remove(x);
        profileImageList.remove(x);
        typeFeedList.remove(x);
        likeList.remove(x);
        likeStatusList.remove(x);
        shortDescriptionList.remove(x);
        publicLinkList.remove(x);
        permissionList.remove(x);

        // Relies on the feed views being layout's only children, in load order; any other child
        // before them would shift the position.
        layout.removeViewAt(x);
    }

    /**
     * Splits a "yyyy-MM-dd HH:mm:ss" string, checks that it parses, fills a Calendar to the minute
     * and returns utils.calculateDateTimeAgo's text for it; "2019-03-07 14:05:30" sets year 2019,
     * month index 2, day 7 and 14:05. On any failure, such as a missing time part or an unparsable
     * field, the input string is returned unchanged.
     */
    public String formatToYesterdayOrToday(String dateTime) {
        try {
            String date = dateTime.split(" ")[0];
            String time = dateTime.split(" ")[1];

            String year = date.split("-")[0];
            String month = date.split("-")[1];
            String day = date.split("-")[2];

            String hour = time.split(":")[0];
            String minute = time.split(":")[1];
            String second = time.split(":")[2];

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date convertedDate = dateFormat.parse(year + month + day + hour + minute + second);
            Calendar postDate = Calendar.getInstance();
            Calendar current = Calendar.getInstance();

            // This relative span string is only logged; the returned text comes from
            // calculateDateTimeAgo.
            CharSequence dateSequence = DateUtils.getRelativeTimeSpanString(convertedDate.getTime(),
                    current.getTimeInMillis(),
                    DateUtils.DAY_IN_MILLIS);

            Log.d(TAG, "dateTime: " + dateSequence.toString());

            // Calendar months start at 0, hence month - 1; seconds are not set and keep the value
            // from the current time.
            postDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day)
                    , Integer.parseInt(hour), Integer.parseInt(minute)
            );

            dateTime = utils.calculateDateTimeAgo(postDate);
        }catch (Exception e){
            Log.d(TAG, "Exception: " + e.toString());
            e.printStackTrace();
        }
        return dateTime;

    }

    /**
     * Sends a friend request from the viewer to memberID; on status 200 it changes btnStatus's
     * text to the status_2 string and disables it, and on any other reply nothing changes.
     */
    private void connectAddFriendAPI(String memberID, final TextView btnStatus){
        AddFriendAPI addFriendAPI = new AddFriendAPI();
        addFriendAPI.setMemberID(appPreference.getUserID());
        addFriendAPI.setToken(appPreference.getTokenLogin());
        addFriendAPI.setEmail(appPreference.getEmail());
        addFriendAPI.setFriendID(memberID);

        addFriendAPI.setListener(new AddFriendAPI.AddFriendAPIListener() {
            @Override
            public void onAddFriendAPIPreExecuteConcluded() {

            }

            @Override
            public void onAddFriendAPIPostExecuteConcluded(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if(status == 200){

                        btnStatus.setText(getActivity().getText(R.string.fragment_search_friend_btn_status_2));
                        btnStatus.setClickable(false);
                        btnStatus.setEnabled(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        addFriendAPI.execute("");
    }

    /**
     * Maps relationStatus onto the add-friend row: 1 shows it tappable with the status_1 text, 2
     * to 4 show it disabled with their own texts, and any other value hides it. Called from setUI
     * with the argument value and again after the profile reply.
     */
    private void setLayoutAddFriendVisible(){
        if(relationStatus == 1){

            layoutAddFriend.setVisibility(View.VISIBLE);
            layoutAddFriend.setEnabled(true);
            layoutAddFriend.setClickable(true);
            btnAddFriend.setText(getText(R.string.fragment_me_history_friend_status_1));
        }else if(relationStatus == 2){
            layoutAddFriend.setVisibility(View.VISIBLE);
            layoutAddFriend.setEnabled(false);
            layoutAddFriend.setClickable(false);
            btnAddFriend.setText(getText(R.string.fragment_me_history_friend_status_2));
        }else if(relationStatus == 3){
            layoutAddFriend.setVisibility(View.VISIBLE);
            layoutAddFriend.setEnabled(false);
            layoutAddFriend.setClickable(false);
            btnAddFriend.setText(getText(R.string.fragment_me_history_friend_status_3));
        }else if(relationStatus == 4){
            layoutAddFriend.setVisibility(View.VISIBLE);
            layoutAddFriend.setEnabled(false);
            layoutAddFriend.setClickable(false);
            btnAddFriend.setText(getText(R.string.fragment_me_history_friend_status_4));
        }else{
            layoutAddFriend.setVisibility(View.GONE);
        }
    }
}
