/*
 * Shows the signed-in member's own profile screen: picture, name, rating stars, friends, stored
 * images, skills, recent join history and a paged list of their posts. It also offers actions to
 * change the picture and to share, report, hide or delete a post. After the views are bound,
 * connectFriendAPI starts a chain in which each reply handler starts the next request: friends,
 * then storage, then skills, then join history, then the first page of posts, so the sections fill
 * in one after another. Later pages come from the scroll listener, which asks for more only while
 * the progress bar is hidden. Each post's data sits in parallel lists indexed by position and in
 * maps keyed by topic ID, and each post view's tag carries that ID so its menu actions can find
 * the post's current position after deletions.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.flexbox.FlexboxLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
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
import th.or.galrilix.royaljitarsa.JitarsaDataReadOnly;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.ImageAdapter;
import th.or.galrilix.royaljitarsa.connection.AbilityAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteTopicAPI;
import th.or.galrilix.royaljitarsa.connection.FriendAPI;
import th.or.galrilix.royaljitarsa.connection.JoinAPI;
import th.or.galrilix.royaljitarsa.connection.MyStorageAPI;
import th.or.galrilix.royaljitarsa.connection.ProfileFeedAPI;
import th.or.galrilix.royaljitarsa.connection.ProfileImageAPI;
import th.or.galrilix.royaljitarsa.customview.FeedView;
import th.or.galrilix.royaljitarsa.customview.FriendView;
import th.or.galrilix.royaljitarsa.customview.JoinHistoryView;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentMeHistory extends Fragment {

    /**
     * Log tag, set to the class's simple name.
     */
    private String TAG = FragmentMeHistory.class.getSimpleName();
    public FragmentMeHistory fragmentMeHistory;
    private AppPreference appPreference;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LinearLayout layoutAddFriend;
    private TextView btnAddFriend;
    private CircleImageView imgProfile;
    private SukhumvitTextView txtName, txtAge;
    private RelativeLayout layoutMember;
    private LinearLayout layoutEditProfile, layoutProofJitarsa;
    private LinearLayout layoutFriend;
    private GridView gridMyStorage;
    private ImageAdapter myStorageAdapter;
    private LinearLayout layout;
    private LinearLayout layoutHistory;
    private ImageView imgRating1, imgRating2, imgRating3;
    private TextView txtAddSkill;
    private ImageView btnAddSkill;
    private FlexboxLayout layoutSkill;
    private FlexboxLayout.LayoutParams params;
    private TextView txtAddFriend;
    private LinearLayout.LayoutParams paramsFriend, paramsFriendView;
    /**
     * Picture URL read from preferences; an empty value hides layoutMember in setUI.
     */
    private String urlImageProfile = "";
    /**
     * The rating is kept as text and parsed by checkRanking, so it must hold a decimal integer.
     */
    private String name = "", age = "", ranking = "";
    private Utils utils;
    private Context context;
    private FriendAPI friendAPI;
    private MyStorageAPI myStorageAPI;
    private AbilityAPI abilityAPI;
    private JoinAPI joinAPI;
    private ProfileFeedAPI profileFeedAPI;
    private ProfileImageAPI profileImageAPI;
    private DeleteTopicAPI deleteTopicAPI;
    /**
     * Holds the one picked photo as a File, which is the form the upload request takes.
     */
    private ArrayList<File> imageList;
    private ArrayList<String> myStorageSourceList, skillNameList;
    /**
     * Parallel lists for joined projects, with one entry per project in reply order; they are
     * cleared and refilled on each reply.
     */
    private ArrayList<String> joinRegistDateList, joinProjectNameList, joinUnitNameList, joinRegistStatus;
    /**
     * Parallel lists for friends, with one entry per friend in reply order; they are cleared and
     * refilled on each friend reply, and a friend's index in one list is the same in all of them.
     */
    private ArrayList<String> friendMemberIDList, friendEmailList, friendPhoneNumberList, friendFullnameList, friendDisplayNameList, friendProfileImageList;
    private ArrayList<Integer> friendStatusList;
    /**
     * Per-post lists that are filled for every post in both branches of callbackProfileFeedAPI:
     * idList, nameList, feedDateList, likeList, typeFeedList, commentCountList, permissionList,
     * memberIDList, profileImageList, postNameList, shortDescriptionList, publicLinkList and
     * likeStatusList. The same index refers to the same post in all of them.
     */
    private ArrayList<String> idList, nameList, postNameList, feedDateList, projectList, placeList, publicLinkList;
    private ArrayList<Integer> commentCountList;
    private ArrayList<String> memberIDList, profileImageList, typeFeedList, shortDescriptionList, likeList, provinceList, categoryIDList, permissionList;
    /**
     * Loaded in initValue, but callbackProfileFeedAPI reads the preference again rather than this
     * field.
     */
    private String isVolunteer = "0";
    private ArrayList<String> dateList;
    private FragmentTransaction transaction;
    private TextView txtHistoryMore, txtMyStorageMore;
    /**
     * Pixel size of 8 dp, computed in initValue and used as the margin and padding of the views
     * built in code.
     */
    private int dpToPx = 0;
    /**
     * limit is the page size and offset counts the pages already handled; the request offset is
     * limit * offset, so the third page sends 20.
     */
    private int limit = 10, offset = 0;
    /**
     * Keyed by the topic ID string, each holding that topic's image, description or video list;
     * removeTopicFromList drops the key.
     */
    private HashMap<String, ArrayList<String>> imageCoverMap, imageMap, descriptionMap, youtubeMap;
    private HashMap<String, ArrayList<Integer>> typeIDMap;
    private HashMap<String, ArrayList<String>> typeMap;
    /**
     * Month names from resources; convertDate reads only the list built from arrMonthTH.
     */
    private String[] arrMonthEN, arrMonthTH;
    private ArrayList<String> monthTHList, monthENList;

//    PickImage
    private ArrayList<String> photoPaths;
    private ArrayList<Boolean> likeStatusList;
    private Fragment selectedFragment = null;
    /**
     * Kept in a field so onDestroyView can remove this same listener instance.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * Takes no arguments; the screen reads everything it needs from preferences rather than a
     * bundle.
     */
    public static FragmentMeHistory newInstance() {
        FragmentMeHistory fragment = new FragmentMeHistory();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_me_history, container, false);
        // Runs before the views are built, so a missing storage or camera permission is asked for
        // as the screen opens.
        askPermission();
        // Has to come before initUI, which uses dpToPx for its margins; setUI then reads the
        // fields loaded here.
        initValue();
        initUI(view);
        setUI();
        setListener();
        // Starts the loading chain; the remaining requests follow from the reply handlers, not
        // from here.
        connectFriendAPI();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The scroll listener sits on the window's tree, which outlives this view: a new view adds
        // its own.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        super.onDestroyView();
    }

    /**
     * Reads the member's name, picture, rating and volunteer flag from preferences, computes the 8
     * dp size and creates every list and map empty, so later handlers can add to them without null
     * checks.
     */
    private void initValue() {
        fragmentMeHistory = new FragmentMeHistory();
        appPreference = new AppPreference(getActivity());
        urlImageProfile = appPreference.getProfileImage();
        name = appPreference.getFullname();
        age = appPreference.getAge();
        isVolunteer = appPreference.getIsVolunteer();
        ranking = appPreference.getRanking();
        Log.d(TAG, "ranking: " + ranking);
        // The posts are built from the start with the view, so paging starts at the first page; a
        // return from another screen goes on where the shown posts end.
        offset = 0;
        utils = new Utils(getActivity());
        // 8 dp in pixels for this screen's density.
        dpToPx = utils.convertDpToPx(8);

        arrMonthEN = getResources().getStringArray(R.array.month_en);
        arrMonthTH = getResources().getStringArray(R.array.month_th);
        monthENList = new ArrayList<>(Arrays.asList(arrMonthEN));
        monthTHList = new ArrayList<>(Arrays.asList(arrMonthTH));

        photoPaths = new ArrayList<>();
        imageList = new ArrayList<>();
        projectList = new ArrayList<>();
        dateList = new ArrayList<>();
        // Application context, used later only to fetch the chip background drawable, so it does
        // not hold the activity.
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
        imageCoverMap = new HashMap<>();
        imageMap = new HashMap<>();
        descriptionMap = new HashMap<>();
        youtubeMap = new HashMap<>();
        typeIDMap = new HashMap<>();
        typeMap = new HashMap<>();
    }

    /**
     * Binds the layout's views and builds the layout params that are later reused for the rows,
     * friend cells and chips added in code.
     */
    private void initUI(View view) {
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
        gridMyStorage = (GridView) view.findViewById(R.id.gridMyStorage);
        myStorageAdapter = new ImageAdapter(getActivity());
        layout = (LinearLayout) view.findViewById(R.id.layout);
        layoutHistory = (LinearLayout) view.findViewById(R.id.layoutHistory);
        imgRating1 = (ImageView) view.findViewById(R.id.imgRating1);
        imgRating2 = (ImageView) view.findViewById(R.id.imgRating2);
        imgRating3 = (ImageView) view.findViewById(R.id.imgRating3);
        txtAddSkill = (TextView) view.findViewById(R.id.txtAddSkill);
        btnAddSkill = (ImageView) view.findViewById(R.id.btnAddSkill);
        layoutSkill = (FlexboxLayout) view.findViewById(R.id.layoutSkill);
        // Wrap-content params with an 8 dp margin on every side.
        params = new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        txtAddFriend = (TextView) view.findViewById(R.id.txtAddFriend);
        // Params for one friends row: full width, content height.
        paramsFriend = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width and weight 1: in a row whose weight sum is 4, each friend cell takes a
        // quarter of the width, even when the row holds fewer than four. This one params object is
        // shared by every friend cell.
        paramsFriendView = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsFriendView.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        paramsFriendView.weight = 1;
        txtMyStorageMore = (TextView) view.findViewById(R.id.txtMyStorageMore);
        txtHistoryMore = (TextView) view.findViewById(R.id.txtHistoryMore);
    }

    /**
     * Fills the header from the values read in initValue and binds the storage grid before any
     * data has arrived.
     */
    private void setUI() {

        checkRanking();
        // Loads the stored picture URL at high priority, cropped to fill the circle.
        Glide.with(this).load(urlImageProfile).apply(RequestOptions.centerCropTransform().priority(Priority.HIGH)).into(imgProfile);
        txtName.setText(name);
        // The second header line shows the province name from preferences.
        txtAge.setText(appPreference.getProvinceName());

        // With no stored picture URL the member block is hidden.
        if(urlImageProfile.equals("")){
            layoutMember.setVisibility(View.GONE);
        }
        // The grid starts bound to the still-empty storage list; addStorageToLayout later hands
        // the adapter the loaded sources.
        myStorageAdapter.setImageList(myStorageSourceList);
        gridMyStorage.setAdapter(myStorageAdapter);
        myStorageAdapter.notifyDataSetChanged();
        gridMyStorage.invalidateViews();
    }

    /**
     * Wires the header taps, the "more" links, the skill buttons and the scroll listener that
     * loads further pages.
     */
    private void setListener() {
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for a single photo, with the camera allowed; the choice comes
                // back through this fragment's onActivityResult.
                FilePickerBuilder.getInstance()
                        .setMaxCount(1)
                        .setSelectedFiles(photoPaths)
                        .setActivityTheme(R.style.LibAppTheme)
                        .enableCameraSupport(true)
                        .pickPhoto(FragmentMeHistory.this);
            }
        });
        btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FragmentMeFriendAddFriend.newInstance());
            }
        });
        layoutEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getApplicationContext(), EditUserData.class);
                startActivity(intent);
            }
        });
        layoutProofJitarsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity().getApplicationContext(), JitarsaDataReadOnly.class);
                startActivity(intent);
            }
        });
        // Opens FragmentMeMyStorage for the member themself: their own ID and email, with isFriend
        // false.
        txtAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("memberID", appPreference.getUserID());
                bundle.putString("email", appPreference.getEmail());
                bundle.putBoolean("isFriend", false);
                displayFragment(FragmentMeMyStorage.newInstance(bundle));
            }
        });
        // Both "more" links pass the member's own ID as the owner, with album creation allowed;
        // one opens the images and the other the full join history.
        txtMyStorageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ownerID", appPreference.getUserID());
                bundle.putBoolean("canCreateAlbum", true);
                displayFragment(FragmentMeImage.newInstance(bundle));
            }
        });
        txtHistoryMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("ownerID", appPreference.getUserID());
                bundle.putBoolean("canCreateAlbum", true);
                displayFragment(FragmentJoinHistory.newInstance(bundle));
            }
        });
        txtAddSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(FragmentAllSkill.newInstance());
            }
        });
        btnAddSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon reuses the label's click, so both open the skill list.
                txtAddSkill.performClick();
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The view counts as at the bottom when the content's bottom edge is not below the
                // visible bottom. With a content bottom of 2000 px, a height of 800 and a scrollY
                // of 1200, 2000 <= 2000, so the next page is requested.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                    //scroll view is at bottom
                    Log.d(TAG, "scroll view is at bottom");
                    // The progress bar doubles as a busy flag. Each feed request shows it in its
                    // pre-execute handler and hides it after the reply is handled, so repeated
                    // scroll events during a load do not start a second request.
                    if (progressBar.getVisibility() == View.GONE)
                        connectProfileFeedAPI();
                } else {
                    Log.d(TAG, "scroll view is not at bottom");
                    //scroll view is not at bottom

                }
            }
        });
    }

    /**
     * Gives a ListView a fixed height equal to all its rows, so it can sit inside a scrolling
     * parent. Each row comes from the adapter, reusing the previous row view, and is measured at
     * unspecified height; the sum plus the dividers between rows becomes the height. For example,
     * three rows of 50 px with a 2 px divider give 150 + 2 * 2 = 154 px. With no adapter the list
     * is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The list's current width, wrapped in an UNSPECIFIED spec.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows, hence count - 1.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Shows as many stars as the rating, from none for 0 to three for 3. Any other number leaves
     * the stars as the layout set them. The stored rating must be a decimal integer, since
     * parseInt throws on anything else.
     */
    private void checkRanking() {
        int ranking = Integer.parseInt(this.ranking);
        if (ranking == 0) {
            imgRating1.setVisibility(View.GONE);
            imgRating2.setVisibility(View.GONE);
            imgRating3.setVisibility(View.GONE);
        } else if (ranking == 1) {
            imgRating1.setVisibility(View.VISIBLE);
            imgRating2.setVisibility(View.GONE);
            imgRating3.setVisibility(View.GONE);
        } else if (ranking == 2) {
            imgRating1.setVisibility(View.VISIBLE);
            imgRating2.setVisibility(View.VISIBLE);
            imgRating3.setVisibility(View.GONE);
        } else if (ranking == 3) {
            imgRating1.setVisibility(View.VISIBLE);
            imgRating2.setVisibility(View.VISIBLE);
            imgRating3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the picker's answer: it keeps the one chosen path, wraps it as a File for the upload
     * and starts the upload. Results with other codes, a cancel or no data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 233 is the photo picker's request code
        if (requestCode == 233 && resultCode == Activity.RESULT_OK && data != null) {
            photoPaths.clear();
            imageList.clear();
            // The picker returns paths under "SELECTED_PHOTOS"; with a maximum count of 1, the
            // first entry is the chosen photo.
            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            imageList.add(new File(photoPaths.get(0)));

            connectProfileImageAPI(photoPaths.get(0));

            // Stores the local file path at once. callbackProfileImageAPI overwrites it with the
            // server URL when the upload returns status 200.
            appPreference.setProfileImage(photoPaths.get(0));

        }
    }

    /**
     * Uploads the new picture. A new API object is built on every call with the member ID, the
     * login token and the one-file list; the bar shows while it runs, and the reply goes to
     * callbackProfileImageAPI.
     */
    private void connectProfileImageAPI(String imagePath) {
        profileImageAPI = new ProfileImageAPI();
        profileImageAPI.setActivity(getActivity());
        profileImageAPI.setMemberID(appPreference.getUserID());
        profileImageAPI.setToken(appPreference.getTokenLogin());
        profileImageAPI.setImageList(imageList);
        profileImageAPI.setListener(new ProfileImageAPI.ProfileImageAPIListener() {
            @Override
            public void onProfileImageAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProfileImageAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                callbackProfileImageAPI(result);
            }
        });
        profileImageAPI.execute("");
    }

    /**
     * On status 200 the URL in data.profile_image is shown cropped to a circle and saved to
     * preferences; any other status shows the server's message as a toast. JSON errors are only
     * printed.
     */
    private void callbackProfileImageAPI(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            int status = jObj.optInt("status");
            String message = jObj.optString("message");
            if (status == 200) {
                JSONObject jObjData = jObj.optJSONObject("data");
                String profileImage = jObjData.optString("profile_image");

                Glide.with(getActivity()).load(profileImage).apply(RequestOptions.circleCropTransform()).into(imgProfile);

                appPreference.setProfileImage(profileImage);
            } else
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the chain. It fetches the friend list with the status filter "4", rebuilds the
     * friend lists, draws them, and then starts the storage request whether or not the parsing
     * succeeded.
     */
    private void connectFriendAPI() {
        friendAPI = new FriendAPI();
        friendAPI.setMemberID(appPreference.getUserID());
        friendAPI.setToken(appPreference.getTokenLogin());
        friendAPI.setEmail(appPreference.getEmail());
        friendAPI.setStatus("4");
        friendAPI.setListener(new FriendAPI.FriendAPIListener() {
            @Override
            public void onFriendAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFriendAPIPostExecuteConcluded(String result) {

                try {
                    JSONObject jObj = new JSONObject(result);

                    JSONArray jArr = jObj.optJSONArray("data");

                    friendMemberIDList.clear();
                    friendEmailList.clear();
                    friendPhoneNumberList.clear();
                    friendFullnameList.clear();
                    friendDisplayNameList.clear();
                    friendProfileImageList.clear();
                    friendStatusList.clear();
                    // A reply without a data array leaves jArr null; the loop then throws, the
                    // catch logs it, and no friend rows are drawn.
                    for (int x = 0; x < jArr.length(); x++) {
                        friendMemberIDList.add(jArr.optJSONObject(x).optString("member_id"));
                        friendEmailList.add(jArr.optJSONObject(x).optString("email"));
                        friendPhoneNumberList.add(jArr.optJSONObject(x).optString("phone_number"));
                        friendFullnameList.add(jArr.optJSONObject(x).optString("full_name"));
                        friendDisplayNameList.add(jArr.optJSONObject(x).optString("display_name"));
                        friendProfileImageList.add(jArr.optJSONObject(x).optString("profile_image"));
                        friendStatusList.add(jArr.optJSONObject(x).optInt("status"));
                    }

                    addFriendToLayout();
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }
                // Outside the try, so a failed friend reply still moves the chain on.
                connectMyStorageAPI();
            }
        });
        friendAPI.execute("");
    }

    /**
     * Second step: fetches the member's stored images, using the member's own ID as the storage
     * ID.
     */
    private void connectMyStorageAPI() {
        myStorageAPI = new MyStorageAPI();
        myStorageAPI.setMemberID(appPreference.getUserID());
        myStorageAPI.setToken(appPreference.getTokenLogin());
        myStorageAPI.setStorageID(appPreference.getUserID());
        myStorageAPI.setListener(new MyStorageAPI.MyStorageAPIListener() {
            @Override
            public void onMyStorageAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyStorageAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jArr = jObj.optJSONArray("data");

                    myStorageSourceList.clear();
                    for (int x = 0; x < jArr.length(); x++) {
                        // Only the first four sources are kept, whatever the reply holds.
                        if (x < 4) myStorageSourceList.add(jArr.optJSONObject(x).optString("source"));
                    }

                    addStorageToLayout();
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }
                // Outside the try, so the skill request runs even after a bad storage reply.
                connectSkillAPI();
            }
        });
        myStorageAPI.execute("");
    }

    /**
     * Third step: fetches the member's skills, which arrive as an array of plain strings.
     */
    private void connectSkillAPI() {
        abilityAPI = new AbilityAPI();
        abilityAPI.setMemberID(appPreference.getUserID());
        abilityAPI.setToken(appPreference.getTokenLogin());
        abilityAPI.setListener(new AbilityAPI.AbilityAPIListener() {
            @Override
            public void onAbilityAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAbilityAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jArr = jObj.optJSONArray("data");
                    skillNameList.clear();
                    // Old chips are removed before the rebuild, so a repeated reply does not
                    // duplicate them.
                    layoutSkill.removeAllViews();
                    for (int x = 0; x < jArr.length(); x++) {
                        skillNameList.add(jArr.optString(x));
                    }
                    addSkillToLayout();
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }
                // Outside the try, so join history loads even after a bad skill reply.
                connectJoinAPI();
            }
        });
        abilityAPI.execute("");
    }

    /**
     * Fourth step: fetches the projects the member joined. There is no pre-execute work, because
     * the bar is still showing from the earlier steps.
     */
    private void connectJoinAPI() {
        joinAPI = new JoinAPI();
        joinAPI.setMemberID(appPreference.getUserID());
        joinAPI.setToken(appPreference.getTokenLogin());
        joinAPI.setListener(new JoinAPI.JoinAPIListener() {
            @Override
            public void onJoinAPIPreExecuteConcluded() {

            }

            @Override
            public void onJoinAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONArray jArr = jObj.optJSONArray("data");
                    joinRegistDateList.clear();
                    joinProjectNameList.clear();
                    joinUnitNameList.clear();
                    joinRegistStatus.clear();
                    for (int x = 0; x < jArr.length(); x++) {
                        // Each date is turned into display form by convertDate. A date not in
                        // yyyy-MM-dd form throws, and the catch ends the loop, keeping the entries
                        // added so far.
                        joinRegistDateList.add(convertDate(jArr.optJSONObject(x).optString("date")));
                        joinProjectNameList.add(jArr.optJSONObject(x).optString("project_name"));
                        joinUnitNameList.add(jArr.optJSONObject(x).optString("place"));
                        joinRegistStatus.add(jArr.optJSONObject(x).optString("status"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }

                // Shows at most the first three joins, each with its date and project name.
                for (int i = 0; i < joinProjectNameList.size(); i++) {
                    if (i < 3) {
                        JoinHistoryView joinHistoryView = new JoinHistoryView(getActivity());
                        joinHistoryView.setDate(joinRegistDateList.get(i));
                        joinHistoryView.setProjectName(joinProjectNameList.get(i));
                        layoutHistory.addView(joinHistoryView);
                    }
                }

                // Last step: the first page of posts. It is skipped when the fragment is detached,
                // because the isAdded return comes first.
                connectProfileFeedAPI();
            }
        });
        joinAPI.execute("");
    }

    /**
     * Requests one page of the member's own posts, with the page size as the limit and limit *
     * offset as the start. After two handled pages the offset sent is 20. The reply is handled
     * before the bar is hidden, which keeps the scroll listener idle until the new views are in.
     */
    private void connectProfileFeedAPI() {
        profileFeedAPI = new ProfileFeedAPI();
        profileFeedAPI.setMemberID(appPreference.getUserID());
        profileFeedAPI.setEmail(appPreference.getEmail());
        profileFeedAPI.setToken(appPreference.getTokenLogin());
        profileFeedAPI.setLimit(limit + "");
        profileFeedAPI.setOffset((limit * offset) + "");
        profileFeedAPI.setProfileID(appPreference.getUserID());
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

    /**
     * Lays the friends out in rows of four. layoutSize rounds up: 9 friends give 9 / 4 = 2 with
     * remainder 1, so 3 rows. Only the first two rows are built, so at most 8 friends are shown.
     */
    private void addFriendToLayout() {

        int numberOfRow = 4;
        int collection = friendMemberIDList.size();
        int layoutSize = collection / numberOfRow;
        if (collection % numberOfRow > 0) layoutSize++;
        Log.d(TAG, "subLayoutSize: " + layoutSize);
        for (int i = 0; i < layoutSize; i++) {
            if (i < 2) {
                LinearLayout subLayout = new LinearLayout(getActivity());
                subLayout.setLayoutParams(paramsFriend);
                subLayout.setGravity(Gravity.CENTER_VERTICAL);
                subLayout.setOrientation(LinearLayout.HORIZONTAL);
                subLayout.setWeightSum(4);
                // j covers the row's own slice, from i * 4 up to i * 4 + 3, stopping at the end of
                // the list; row 1 covers indexes 4 to 7.
                for (int j = i * numberOfRow; j < friendDisplayNameList.size() && j < (i + 1) * numberOfRow; j++) {
                    FriendView friendView = new FriendView(getActivity());
                    friendView.setLayoutParams(paramsFriendView);
                    friendView.setImageView(friendProfileImageList.get(j));
                    friendView.setTextView(friendDisplayNameList.get(j));
                    // A final copy, so each click listener keeps its own friend's index.
                    final int index = j;
                    friendView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Opens that friend's history with their ID, email and relation
                            // status.
                            bundle.putString("memberID", friendMemberIDList.get(index));
                            bundle.putString("email", friendEmailList.get(index));
                            bundle.putInt("relationStatus", friendStatusList.get(index));
                            displayFragment(FragmentFriendHistory.newInstance(bundle));
                        }
                    });
                    subLayout.addView(friendView);
                    Log.d(TAG, "Add FriendView index: " + j);
                }
                layoutFriend.addView(subLayout);
                Log.d(TAG, "Add Layout: " + i);
            }
        }
    }

    /**
     * Copies at most eight sources into a new list, gives that list to the adapter rather than
     * myStorageSourceList, and refreshes the grid.
     */
    private void addStorageToLayout() {

        ArrayList<String> storageList = new ArrayList<>();
        for (int x = 0; x < myStorageSourceList.size(); x++) {
            if (x < 8) storageList.add(myStorageSourceList.get(x));
        }
        myStorageAdapter.setImageList(storageList);
        myStorageAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one chip per skill to the flex layout: 8 dp padding, centred black text at size 10, on
     * a rounded background fetched through the application context.
     */
    private void addSkillToLayout() {
        for (int i = 0; i < skillNameList.size(); i++) {
            SukhumvitTextView sukhumvitTextView = new SukhumvitTextView(getActivity());
            sukhumvitTextView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            sukhumvitTextView.setGravity(Gravity.CENTER);
            sukhumvitTextView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.radius_blue_corner_white_background_padding));
            sukhumvitTextView.setTextColor(Color.BLACK);
            sukhumvitTextView.setText(skillNameList.get(i));
            sukhumvitTextView.setTextSize(10);
            layoutSkill.addView(sukhumvitTextView);
        }
    }

    /**
     * Appends one page of posts. It adds each post's fields to the per-post lists and maps, builds
     * a FeedView for it, wires the share and menu buttons, and adds the view below the earlier
     * posts.
     */
    private void callbackProfileFeedAPI(String result) {
        // The reply may come after the user has left this screen.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            int status = object.optInt("status");
            String statusDetail = object.optString("status_detail");

            Log.d(TAG, "statusDetail: " + statusDetail);
            if (status == 200) {
                JSONArray arrayContent = object.optJSONArray("content");
                int size = arrayContent.length();
                // New posts go after the ones already stored: with two pages of 10 loaded, the
                // first post of this page sits at index 20, and start + x reaches it.
                int start = idList.size();
                for (int x = 0; x < size; x++) {

                    // The numeric id becomes the string key used by the maps and by the view's
                    // tag.
                    idList.add(arrayContent.optJSONObject(x).optInt("id") + "");
                    nameList.add(arrayContent.optJSONObject(x).optString("title"));
                    // Takes the first province only, or "" for a topic with an empty or missing
                    // province array.
                    provinceList.add(Utils.provinceName(arrayContent.optJSONObject(x)));
                    likeList.add(arrayContent.optJSONObject(x).optString("like_count"));
                    typeFeedList.add(arrayContent.optJSONObject(x).optString("type_feed"));
                    commentCountList.add(arrayContent.optJSONObject(x).optInt("comment_count"));
                    permissionList.add(arrayContent.optJSONObject(x).optString("permission"));

                    ArrayList<String> coverImageList = new ArrayList<>();
                    JSONArray arrImageCover = arrayContent.optJSONObject(x).optJSONArray("image_cover");
                    // The null check gives a topic without image_cover an empty list, which the
                    // share button relies on finding.
                    for (int y = 0; arrImageCover != null && y < arrImageCover.length(); y++) {
                        coverImageList.add(arrImageCover.optJSONObject(y).optJSONObject("lg").optString("source"));
                    }
                    imageCoverMap.put(idList.get(start + x), coverImageList);

                    // For non-volunteers ("0") the date comes from project_date, the app name is
                    // the poster name, and the category, place, description, public link and like
                    // state are read. For volunteers the date comes from schedule_date, the poster
                    // comes from member fields, and the description and link are blank. Both
                    // branches add one entry to every list read below at start + x.
                    if (appPreference.getIsVolunteer().equals("0")) {
                        categoryIDList.add(arrayContent.optJSONObject(x).optInt("category_id") + "");
                        memberIDList.add("");
                        profileImageList.add("");
                        postNameList.add(getActivity().getText(R.string.app_name).toString());
                        feedDateList.add(formatToYesterdayOrToday(arrayContent.optJSONObject(x).optString("project_date")));
                        placeList.add(arrayContent.optJSONObject(x).optString("place"));
                        shortDescriptionList.add(arrayContent.optJSONObject(x).optString("short_description"));
                        publicLinkList.add(arrayContent.optJSONObject(x).optString("public_link"));
                        likeStatusList.add(arrayContent.optJSONObject(x).optBoolean("like_status"));
                    } else {
                        feedDateList.add(formatToYesterdayOrToday(arrayContent.optJSONObject(x).optString("schedule_date")));
                        memberIDList.add(arrayContent.optJSONObject(x).optString("member_id"));
                        profileImageList.add(arrayContent.optJSONObject(x).optString("profile_image"));
                        postNameList.add(arrayContent.optJSONObject(x).optString("member_name"));
                        shortDescriptionList.add("");
                        likeStatusList.add(arrayContent.optJSONObject(x).optBoolean("like_status"));
                        publicLinkList.add("");
                    }

                    // Detail lists are built only for non-volunteers; for volunteers the map
                    // lookups below return null for this topic.
                    if (appPreference.getIsVolunteer().equals("0")) {
                        ArrayList<Integer> detailTypeIDList = new ArrayList<>();
                        ArrayList<String> detailtypeList = new ArrayList<>();
                        ArrayList<String> detailImageList = new ArrayList<>();
                        ArrayList<String> detailYoutubeList = new ArrayList<>();
                        ArrayList<String> detailDescriptionList = new ArrayList<>();
                        JSONArray arrDetail = arrayContent.optJSONObject(x).optJSONArray("detail");
                        for (int y = 0; y < arrDetail.length(); y++) {

                            detailTypeIDList.add(arrDetail.optJSONObject(y).optInt("type_id"));
                            detailtypeList.add(arrDetail.optJSONObject(y).optString("type"));
                            // A detail without an image object makes the chain throw, and "" is
                            // stored instead, so the detail lists stay the same length.
                            try {
                                detailImageList.add(arrDetail.optJSONObject(y).optJSONObject("image").optJSONObject("lg").optString("source"));
                            } catch (Exception ex) {
                                detailImageList.add("");
                            }
                            detailYoutubeList.add(arrDetail.optJSONObject(y).optString("youtube"));
                            detailDescriptionList.add(arrDetail.optJSONObject(y).optString("discription"));
                        }

                        typeIDMap.put(idList.get(start + x), detailTypeIDList);
                        typeMap.put(idList.get(start + x), detailtypeList);
                        imageMap.put(idList.get(start + x), detailImageList);
                        youtubeMap.put(idList.get(start + x), detailYoutubeList);
                        descriptionMap.put(idList.get(start + x), detailDescriptionList);
                    }

                    Log.d(TAG, "typeIDMap.get(idList.get(x)): " + typeIDMap.get(idList.get(start + x)));

                    // The view gets this fragment as well as the activity. Its tag is the topic
                    // ID, which the share and menu listeners use to find the post's current data.
                    final FeedView feedView = new FeedView(getActivity(), this);
                    feedView.setTag(idList.get(start + x) + "");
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
                    // The whole permission list is passed, plus this topic's own value.
                    feedView.setPermissionList(permissionList);
                    feedView.setPermission(permissionList.get(start + x));

                    feedView.btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The hashtag is "#" followed by the app name.
                            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                                    .setHashtag("#" + getActivity().getText(R.string.app_name).toString())
                                    .build();

                            ShareLinkContent linkContent;
                            // The shared link is the topic's first cover image; a topic without
                            // one is shared by its quote alone. The quote is looked up by tag so
                            // it follows removals.
                            ArrayList<String> cover = imageCoverMap.get(feedView.getTag().toString());
                            linkContent = new ShareLinkContent.Builder()
                                    .setQuote(nameList.get(idList.indexOf(feedView.getTag().toString())))
                                    .setContentUrl(cover.isEmpty() ? null : Uri.parse(cover.get(0)))
                                    .build();

                            ShareDialog.show(getActivity(), linkContent);
                        }
                    });

                    // Opens the report screen for this topic and closes the post's menu.
                    feedView.btnReport.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "view.getTag: " + feedView.getTag());
                            Log.d(TAG, "idList.get(x): " + idList.indexOf(Integer.parseInt(feedView.getTag().toString())));
                            goToReport(feedView.getTag().toString());
                            feedView.layoutMenu.setVisibility(View.GONE);

                        }
                    });
                    // Opens the visibility setting for this topic with its current permission
                    // value, then closes the menu.
                    feedView.btnVisibleStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToSetVisibleStatus(feedView.getTag().toString());
                            feedView.layoutMenu.setVisibility(View.GONE);
                        }
                    });
                    // Deletion goes through a confirmation dialog first; the menu closes at once.
                    feedView.btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToDeleteTopicDialog(feedView.getTag().toString());
                            feedView.layoutMenu.setVisibility(View.GONE);
                        }
                    });
                    // Appended at the end of layout, so the view order follows the list order;
                    // removeTopicFromList relies on that match.
                    layout.addView(feedView);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page is counted even when the status is not 200 or parsing failed, so the next
        // request moves on to the following page.
        offset += 1;
    }

    /**
     * Turns yyyy-MM-dd into the day, a month name from monthTHList and the year plus 543. Month
     * "03" picks index 2, and the day keeps any leading zero. monthTHList must hold twelve names
     * in calendar order; a month outside 1 to 12 throws.
     */
    private String convertDate(String date) {
        String year, month, day;
        year = date.split("-")[0];
        month = date.split("-")[1];
        day = date.split("-")[2];
        Log.d(TAG, "year: " + year);
        Log.d(TAG, "month: " + month);
        Log.d(TAG, "day: " + day);
        String newDate = day + " " + monthTHList.get(Integer.parseInt(month) - 1) + " " + (Integer.parseInt(year) + 543);
        Log.d(TAG, "newDate: " + newDate);
        return newDate;
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into the relative text from utils.calculateDateTimeAgo. The
     * parts are joined as yyyyMMddHHmmss and parsed, and a DateUtils day-span string is computed
     * from that and logged. The returned text comes from a Calendar set from the same parts. Any
     * error, such as no space, too few parts or non-digits, returns the input unchanged.
     */
    public String formatToYesterdayOrToday(String date) {
        try {
            String datePart = date.split(" ")[0];
            String timePart = date.split(" ")[1];
            String year = datePart.split("-")[0];
            String month = datePart.split("-")[1];
            String day = datePart.split("-")[2];
            String hour = timePart.split(":")[0];
            String minute = timePart.split(":")[1];
            String second = timePart.split(":")[2];

            String dateTime = year + month + day + hour + minute + second;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date past = dateFormat.parse(dateTime);
            Calendar calendar = Calendar.getInstance();

            String dateTimeAgo = DateUtils.getRelativeTimeSpanString(past.getTime(), calendar.getTimeInMillis(), DateUtils.DAY_IN_MILLIS).toString();
            Log.d(TAG, "dateTime: " + dateTimeAgo);

            Calendar postDate = Calendar.getInstance();
            // Calendar months start at 0, so month - 1 is used. A time of 14:30:00 sets hour 14
            // and minute 30; seconds and milliseconds keep those of the current time, because this
            // set call leaves them alone.
            postDate.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));
            dateTimeAgo = utils.calculateDateTimeAgo(postDate);
            return dateTimeAgo;
        } catch (Exception ex) {
            Log.d(TAG, "Exception: " + ex.toString());
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * On API 23 and later, asks for at most one missing permission per call, checked in the order
     * read storage, write storage, camera, with request code 20. When all three are missing, only
     * read storage is requested on this pass.
     */
    private void askPermission() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
            } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
            } else if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 20);
            }
        }
    }

    /**
     * Replaces the content of frame_layout with the given fragment and records it on the back
     * stack under its class name, so Back returns to this screen.
     */
    public void displayFragment(Fragment mFragment) {
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, mFragment);
        transaction.addToBackStack(mFragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Opens the report screen for a topic, looking up its title by the ID's current position in
     * idList. An ID that is no longer in idList makes indexOf return -1, and get then throws. The
     * back-stack entry has no name.
     */
    private void goToReport(String id) {
        Log.d(TAG, "id: " + id);
        Log.d(TAG, "idList.indexOf(id): " + idList.indexOf(id));
        Log.d(TAG, "nameList: " + nameList.get(idList.indexOf(id)));
        Bundle bundle = new Bundle();
        bundle.putString("topicID", id);
        bundle.putString("topicName", nameList.get(idList.indexOf(id)));
        bundle.putBoolean("isTopic", true);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, FragmentReport.newInstance(bundle));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Opens the visibility setting with the topic's current permission value, found by its
     * position in idList.
     */
    private void goToSetVisibleStatus(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("topicID", id);
        bundle.putString("permission", permissionList.get(idList.indexOf(id)));
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, FragmentSettingSeePostByID.newInstance(bundle));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Reuses the dialog_login layout with the delete title and the confirm text on OK. OK starts
     * the delete request and closes the dialog; Cancel only closes it.
     */
    public void goToDeleteTopicDialog(final String id) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_login);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnOK = (TextView) dialog.findViewById(R.id.btnOK);
        txtTitle.setText(getText(R.string.dialog_delete_post_txt_title).toString());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOK.setText(getText(R.string.dialog_logout_btn_confirm));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDeleteTopicAPI(id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Deletes the topic on the server. When the reply arrives, the topic is removed from the
     * screen at its current index, found by ID because earlier removals may have shifted
     * positions. The result text is not read.
     */
    private void connectDeleteTopicAPI(final String id) {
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
     * Removes one post from the per-post lists, from the six maps and from layout. The map entries
     * go first, since their keys are read from idList at index before it is removed. The index
     * must be valid, and the view at the same index in layout must be that post's view.
     */
    public void removeTopicFromList(int index) {
        imageCoverMap.remove(idList.get(index));
        imageMap.remove(idList.get(index));
        descriptionMap.remove(idList.get(index));
        youtubeMap.remove(idList.get(index));
        typeIDMap.remove(idList.get(index));
        typeMap.remove(idList.get(index));
        idList.remove(index);
        nameList.remove(index);
        postNameList.remove(index);
        feedDateList.remove(index);
        memberIDList.remove(index);
        commentCountList.remove(index);
        profileImageList.remove(index);
        typeFeedList.remove(index);
        likeList.remove(index);
        likeStatusList.remove(index);
        shortDescriptionList.remove(index);
        publicLinkList.remove(index);
        permissionList.remove(index);
        layout.removeViewAt(index);
    }
}
