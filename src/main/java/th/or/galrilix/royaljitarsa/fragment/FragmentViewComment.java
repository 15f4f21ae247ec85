/*
 * Shows one post (author, images, text, like and comment counts) and pages in its comments from
 * the server below it. onCreateView copies the post from the arguments, finds the views, fills
 * them, then wires the listeners, in that order. onResume resets the page counter and fetches the
 * first page of comments; scrolling to the bottom fetches the next one. Comments live in parallel
 * lists whose index also matches the child order of layoutCommentList, and every add or delete
 * changes lists and views together. Actions either call an API class with the user id and token
 * from AppPreference or replace frame_layout with another fragment on the back stack.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

import th.or.galrilix.royaljitarsa.GalleryActivity;
import th.or.galrilix.royaljitarsa.Home;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.ImageSlidePagerStringAdapter;
import th.or.galrilix.royaljitarsa.connection.AddFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.CommentAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteCommentAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteTopicAPI;
import th.or.galrilix.royaljitarsa.connection.LikePostAPI;
import th.or.galrilix.royaljitarsa.customview.CommentView;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

/**
 * State comes from the arguments once per view creation; the comment lists and offset then change
 * as pages arrive and comments are deleted.
 */
public class FragmentViewComment extends Fragment {
    private String TAG = this.getClass().getSimpleName();

    private LinearLayout layout, layoutMenu, layoutLike, layoutComment, layoutCommentList;
    private ScrollView scrollView;
    /**
     * Leaves the arguments unset, while initValue reads every post field through getArguments();
     * the post screen is filled from the bundle passed to the factory below.
     */
    public static FragmentViewComment newInstance(){
        FragmentViewComment fragment = new FragmentViewComment();
        return  fragment;
    }

    /**
     * initValue reads these keys: strings id, name, postName, date, description, like, typeFeed,
     * memberID, profileImage, commentCount and permission, the boolean likeStatus and the string
     * list imageList.
     */
    public static FragmentViewComment newInstance(Bundle bundle) {
        FragmentViewComment fragment = new FragmentViewComment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public FragmentViewComment() {
        // Required empty public constructor
    }

    private ImageView imgMenu, btnSave, img, btnLike, imgUser;
    private SukhumvitTextView txtName, txtPostName, txtPostDate, txtDescription, txtLike, btnShare, btnDescription;
    private TextView txtComment, btnReport, btnVisibleStatus, btnDelete, inputComment;
    private RelativeLayout layoutViewPager;
    private ViewPager viewPager;
    /**
     * Static, so one value is shared by every instance of this fragment and kept after it is gone;
     * the indicator's page listener writes the selected page here.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private CircleIndicator indicator;
    private Utils utils;
    private AppPreference appPreference;
    private HashMap<String, ArrayList<String>> imageMap, imageCoverMap;
    private Slider slider;
    private ProgressBar progressBar;
    private AddFavoriteAPI addFavoriteAPI;
    private DeleteFavoriteAPI deleteFavoriteAPI;
    private LikePostAPI likePostAPI;
    private CommentAPI commentAPI;
    private DeleteCommentAPI deleteCommentAPI;

    private int margin = 0;
    /**
     * Post fields copied from the arguments in initValue; name, postName, date, description and
     * like go through Html.fromHtml when shown, so they may hold markup.
     */
    private String id = "", name = "", postName = "", date = "", description = "", like = "", typeFeed = "", memberID = "", profileImage = "";
    private ArrayList<String> imageList;
    /**
     * Picks the heart icon in setUI and decides whether a tap on layoutLike sends a request.
     */
    private boolean likeStatus = false;
    /**
     * Shown once in setUI; loading or deleting comments on this screen does not change it.
     */
    private String commentCount = "";
    /**
     * Sent with the topic id to the visibility screen in goToSetVisible; setPermission can replace
     * it.
     */
    public String permission = "";
    private DeleteTopicAPI deleteTopicAPI;

    //  Comment Item
    private ArrayList<String> topicCommetIDList;
    /**
     * Parallel lists: index i in each, and child i of layoutCommentList, describe the same
     * comment, so every add and remove touches all of them at one index.
     */
    private ArrayList<String> memberIDList, profileImageList, memberNameList, descriptionList, dateList;
    /**
     * Each comment row's report button, added in createCommentView; every row view is also handed
     * this same list through setOtherButtonReport.
     */
    private ArrayList<TextView> buttonReportList;

    //  Limit
    private int limit = 10, offset = 0;
    private boolean isGoToFragmentComment = false;
    private FragmentViewComment fragmentViewComment;

    /**
     * initUI must run before setUI and setListener, which use the found views; setListener also
     * needs imageList from initValue for the pager adapter.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_comment, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        return view;
    }

    /**
     * Runs after onCreateView and again when the user comes back from a fragment opened on top,
     * such as FragmentComment; offset 0 makes callbackCommentAPI clear the list and rebuild it
     * from the first page, so a new comment shows up.
     */
    @Override
    public void onResume() {
        super.onResume();

        offset = 0;
        connectCommentAPI();
    }

    /**
     * Bundle.getString returns null for a missing key, so only description falls back to an empty
     * string here.
     */
    private void initValue() {
        fragmentViewComment = this;
        utils = new Utils(getActivity());
        appPreference = new AppPreference(getActivity());
        imageList = new ArrayList<>();
        id                = getArguments().getString("id");
        name              = getArguments().getString("name");
        postName          = getArguments().getString("postName");
        date              = getArguments().getString("date");
        description       = getArguments().getString("description", "");
        like              = getArguments().getString("like");
        typeFeed          = getArguments().getString("typeFeed");
        memberID          = getArguments().getString("memberID");
        profileImage      = getArguments().getString("profileImage");
        likeStatus        = getArguments().getBoolean("likeStatus");
        commentCount      = getArguments().getString("commentCount");
        permission        = getArguments().getString("permission");
        // A non-empty permission kept in the preferences overrides the argument and is then
        // cleared, so it applies to one screen creation only.
        if(appPreference.getTempSeePostByIDPermisson().length() > 0){
            permission = appPreference.getTempSeePostByIDPermisson();
            appPreference.setTempSeePostByIDPermisson("");
        }

        // Replaces the empty list made above; this list feeds the pager adapter, the gallery
        // intent and the share link.
        imageList         = getArguments().getStringArrayList("imageList");

        topicCommetIDList   = new ArrayList<>();
        memberIDList        = new ArrayList<>();
        memberNameList      = new ArrayList<>();
        profileImageList      = new ArrayList<>();
        descriptionList     = new ArrayList<>();
        dateList            = new ArrayList<>();
        buttonReportList    = new ArrayList<>();
    }

    private void initUI(View view) {
        progressBar =(ProgressBar) view.findViewById(R.id.progressBar);
        scrollView  =(ScrollView) view.findViewById(R.id.scrollView);

        this.layout     =(LinearLayout) view.findViewById(R.id.layout);
        this.img        =(ImageView) view.findViewById(R.id.img);
        this.txtName = (SukhumvitTextView) view.findViewById(R.id.txtName);
        this.txtPostName = (SukhumvitTextView) view.findViewById(R.id.txtPostName);
        this.txtPostDate = (SukhumvitTextView) view.findViewById(R.id.txtPostDate);
        this.txtDescription = (SukhumvitTextView) view.findViewById(R.id.txtDescription);
        this.txtLike = (SukhumvitTextView) view.findViewById(R.id.txtLike);
        this.btnShare = (SukhumvitTextView) view.findViewById(R.id.btnShare);
        this.btnSave = (ImageView) view.findViewById(R.id.btnSave);
        this.layoutComment = (LinearLayout) view.findViewById(R.id.layoutComment);
        this.txtComment = (TextView) view.findViewById(R.id.txtComment);
        this.layoutLike = (LinearLayout) view.findViewById(R.id.layoutLike);
        this.btnLike = (ImageView) view.findViewById(R.id.btnLike);
        this.btnDescription = (SukhumvitTextView) view.findViewById(R.id.btnDescription);
        this.imgMenu          = (ImageView) view.findViewById(R.id.imgMenu);
        this.layoutMenu         = (LinearLayout) view.findViewById(R.id.layoutMenu);
        this.btnReport        = (TextView) view.findViewById(R.id.btnReport);
        this.btnVisibleStatus = (TextView) view.findViewById(R.id.btnVisibleStatus);
        this.btnDelete        = (TextView) view.findViewById(R.id.btnDelete);
        this.imgUser         = (ImageView) view.findViewById(R.id.imgUser);
        this.layoutViewPager = (RelativeLayout) view.findViewById(R.id.layoutViewPager);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        this.indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        this.layoutCommentList = (LinearLayout) view.findViewById(R.id.layoutCommentList);
        this.inputComment = (TextView) view.findViewById(R.id.inputComment);
    }

    /**
     * Fills the views from the post fields and shows the owner or non-owner menu items; it does
     * not touch the comment list.
     */
    private void setUI() {
        Log.d(TAG, "profileImage: " + profileImage);
        // Loads the author's picture cropped to a circle, with the launcher icon while loading and
        // on failure.
        Glide.with(getContext())
                .load(profileImage)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(imgUser);

        LinearLayout.LayoutParams paramsLayoutViewPager = (LinearLayout.LayoutParams) layoutViewPager.getLayoutParams();
        paramsLayoutViewPager.width = appPreference.getScreenWidth();
        // Gives a 16:9 box; the division is integer and runs first, so a width of 1080 gives 1080
        // / 16 = 67 and 67 * 9 = 603, not 607.
        paramsLayoutViewPager.height = (appPreference.getScreenWidth() / 16) * 9;
        Log.d(TAG, "paramsLayoutViewPager.width: " + paramsLayoutViewPager.width);
        Log.d(TAG, "paramsLayoutViewPager.height: " + paramsLayoutViewPager.height);
        layoutViewPager.setLayoutParams(paramsLayoutViewPager);

        // The pager inside gets the same width and height as its container.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = appPreference.getScreenWidth();
        params.height = (appPreference.getScreenWidth() / 16) * 9;
        Log.d(TAG, "width: " + params.width);
        Log.d(TAG, "height: " + params.height);
        viewPager.setLayoutParams(params);

        // API 24 and later take the fromHtml overload with a flags argument; older versions use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.txtName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
            this.txtPostName.setText(Html.fromHtml(postName, Html.FROM_HTML_MODE_LEGACY));
            // The markup is stripped to plain text first, since formatToYesterdayOrToday splits
            // the raw date string.
            this.txtPostDate.setText(formatToYesterdayOrToday(Html.fromHtml(date, Html.FROM_HTML_MODE_LEGACY).toString()));
            this.txtDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            this.txtLike.setText(Html.fromHtml(like, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txtName.setText(Html.fromHtml(name));
            this.txtPostName.setText(Html.fromHtml(postName));
            this.txtPostDate.setText(formatToYesterdayOrToday(Html.fromHtml(date).toString()));
            this.txtDescription.setText(Html.fromHtml(description));
            this.txtLike.setText(Html.fromHtml(like));
        }

        if (likeStatus) {
            btnLike.setImageResource(R.mipmap.love);
        } else {
            btnLike.setImageResource(R.mipmap.love_02);
        }

        txtComment.setText("" + commentCount);

        // The post's author sees the visibility and delete items; anyone else sees only report.
        if (appPreference.getUserID().equals(memberID)) {
            btnReport.setVisibility(View.GONE);
            btnVisibleStatus.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnReport.setVisibility(View.VISIBLE);
            btnVisibleStatus.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Wires every tap, the image pager and its indicator, and the scroll listener that loads
     * further comment pages.
     */
    private void setListener() {
        // Sends a favorite request for this post; the reply is ignored.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectAddFavorite();
            }
        });

        this.btnShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getText(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, name);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setType("text/plain");

                ShareHashtag shareHashtag = new ShareHashtag.Builder()
                        .setHashtag("#" + getActivity().getText(R.string.app_name).toString())
                        .build();

                // The shared link is the first image URL, so the share needs imageList to hold at
                // least one entry; the post name goes in as the quote.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(name)
                        .setContentUrl(Uri.parse(imageList.get(0)))
                        .build();
                ShareDialog.show(getActivity(), content);
            }
        });

        // Acts only while likeStatus is true: it clears the flag before the request, so a second
        // tap before the reply sends nothing more.
        this.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (likeStatus) {
                    likeStatus = false;
                    connectLikePostAPI();
                } else {

                }
            }
        });

        if (likeStatus) {
            btnLike.setImageResource(R.mipmap.love);
        } else {
            btnLike.setImageResource(R.mipmap.love_02);
        }

        this.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "layout.setOnClickListener");
            }
        });

        this.txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "layout.setOnClickListener");
            }
        });

        this.btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnDescription.setOnClickListener");
            }
        });

        // The adapter is set first because the indicator draws one dot per page of the pager's
        // adapter.
        viewPager.setAdapter(new ImageSlidePagerStringAdapter(getActivity(), imageList));
        indicator.setViewPager(viewPager);
        // Opens the full image list in GalleryActivity.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "viewPager.setOnClickListener: ");

                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);
                getActivity().startActivity(intent);
            }
        });
        // Only page selection is handled; it stores the page index in the static currentPage.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        txtName.setTypeface(Typeface.BOLD);

        // Toggles the menu holding report, visibility and delete.
        this.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layoutMenu.getVisibility() == View.VISIBLE){
                    layoutMenu.setVisibility(View.GONE);
                } else {
                    layoutMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        this.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnReport: ");
                // The report screen gets the post id and name; isTopic true marks a post report
                // rather than a comment report.
                Bundle bundle = new Bundle();
                bundle.putString("topicID", id);
                bundle.putString("topicName", name);
                bundle.putBoolean("isTopic", true);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Opens the report screen for the post itself, marked with isTopic true, and puts
                // it on the back stack so back returns here.
                fragmentTransaction.replace(R.id.frame_layout, FragmentReport.newInstance(bundle));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Only the author sees this item; it opens the visibility settings for the post.
        this.btnVisibleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSetVisible();
            }
        });

        // Asks for confirmation before the post is deleted.
        this.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteTopicDialog();
            }
        });

        this.layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Writing a comment happens on FragmentComment with the topic id and date; on return
        // onResume reloads the comments from the first page.
        this.inputComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isGoToFragmentComment = true;
                Bundle bundle = new Bundle();
                bundle.putString("topicID", id);
                bundle.putString("date", date);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, FragmentComment.newInstance(bundle));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Listens on the ScrollView's tree observer, so it fires on every scroll step, not once
        // per reach of the end.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // At the bottom when the content's bottom edge is within the visible
                        // window, e.g. content 2000 tall, view 800 tall, scrollY 1200: 2000 <= 800
                        // + 1200, so the next page is requested.
                        if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                            //scroll view is at bottom
                            Log.d(TAG, "scroll view is at bottom");
                            // The bar is made visible in the comment request's pre-execute step
                            // and hidden when it returns, so this keeps a second page request from
                            // starting while one is running.
                            if(progressBar.getVisibility() == View.GONE){
                                connectCommentAPI();
                            }
                        } else {
                            //scroll view is not at bottom
                            Log.d(TAG, "scroll view is not at bottom");
                        }
                    }
                });
    }

    /**
     * Turns a server date into the text from utils.calculateDateTimeAgo; on any failure, including
     * a string with the wrong shape, it returns the input unchanged.
     */
    public String formatToYesterdayOrToday(String date) {
        try {
            // Expects "yyyy-MM-dd HH:mm:ss": a space between date and time, dashes inside the
            // date, colons inside the time; a missing part throws ArrayIndexOutOfBoundsException,
            // which the catch below handles.
            String datePart = date.split(" ")[0];
            String time = date.split(" ")[1];

            String year = datePart.split("-")[0];
            String month = datePart.split("-")[1];
            String day = datePart.split("-")[2];

            String hour = time.split(":")[0];
            String minute = time.split(":")[1];
            String second = time.split(":")[2];

            String dateTime = year + month + day + hour + minute + second;

            // Joining the parts as yyyyMMddHHmmss and parsing it checks that each part is numeric
            // before the Calendar is built.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date nDate = dateFormat.parse(dateTime);

            Calendar calendarNow = Calendar.getInstance();
            // This relative string is only logged; the returned text comes from
            // calculateDateTimeAgo below.
            dateTime = DateUtils.getRelativeTimeSpanString(nDate.getTime(), calendarNow.getTimeInMillis(), DateUtils.DAY_IN_MILLIS).toString();
            Log.d(TAG, "dateTime: " + dateTime);

            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0, so "03" becomes 2; set leaves seconds and milliseconds
            // at the values of the current time, so only up to the minute comes from the input.
            calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(minute));
            return utils.calculateDateTimeAgo(calendar);
        }catch (Exception e){
            Log.d(TAG, "Exception: " + e.toString());
            e.printStackTrace();
            // Also reached when dateFormat.parse fails or calculateDateTimeAgo throws.
            return date;
        }
    }

    /**
     * Builds a new request each call with the user's id, email and token and this post's id.
     */
    private void connectLikePostAPI() {
        this.likePostAPI = new LikePostAPI();
        this.likePostAPI.setMemberID(appPreference.getUserID());
        this.likePostAPI.setEmail(appPreference.getEmail());
        this.likePostAPI.setToken(appPreference.getTokenLogin());
        this.likePostAPI.setTopicID(this.id);
        this.likePostAPI.setListener(new LikePostAPI.LikePostAPIListener() {
            @Override
            public void onLikePostAPIPreExecuteConcluded() {
            }
            @Override
            public void onLikePostAPIPostExecuteConcluded(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    int statusCode      = object.optInt("status");
                    String statusDetail = object.optString("status_detail");
                    Log.d(TAG, "statusDetail: " + statusDetail);
                    // On status 200 the heart icon and the number on screen change; the post
                    // fields and likeStatus are not touched here.
                    if (statusCode == 200) {
                        btnLike.setImageResource(R.mipmap.love_02);

                        // Strips thousands separators before parsing, so "1,204" becomes 1204 and
                        // the label then shows "1205" with no comma.
                        int like = Integer.parseInt(txtLike.getText().toString().replace(",", "")) + 1;
                        txtLike.setText("" + like);
                    } else {
                        // Any other status shows the server's status_detail text.
                        Toast.makeText(getActivity(), statusDetail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }
        });

        this.likePostAPI.execute("");
    }

    /**
     * Sends the post id as news id and the post name as title; the reply is not read.
     */
    private void connectAddFavorite() {
        this.addFavoriteAPI = new AddFavoriteAPI();
        this.addFavoriteAPI.setMemberID(appPreference.getUserID());
        this.addFavoriteAPI.setToken(appPreference.getTokenLogin());
        this.addFavoriteAPI.setNewsID(this.id);
        this.addFavoriteAPI.setNewsTitle(name);
        this.addFavoriteAPI.setListener(new AddFavoriteAPI.AddFavoriteAPIListener() {
            @Override
            public void onAddFavoriteAPIPreExecuteConcluded() {

            }

            @Override
            public void onAddFavoriteAPIPostExecuteConcluded(String result) {
            }
        });

        this.addFavoriteAPI.execute("");
    }

    /**
     * Sends the post id as the favorite id; the reply is not read.
     */
    private void connectDeleteFavorite() {
        this.deleteFavoriteAPI = new DeleteFavoriteAPI();
        deleteFavoriteAPI.setMemberID(appPreference.getUserID());
        deleteFavoriteAPI.setToken(appPreference.getTokenLogin());
        deleteFavoriteAPI.setFavoriteID(this.id);
        deleteFavoriteAPI.setListener(new DeleteFavoriteAPI.DeleteFavoriteAPIListener() {
            @Override
            public void onDeleteFavoriteAPIPreExecuteConcluded() {

            }

            @Override
            public void onDeleteFavoriteAPIPostExecuteConcluded(String result) {
            }
        });

        deleteFavoriteAPI.execute("");
    }
    
    /**
     * Builds a new request per page; each asks for up to limit rows of this topic.
     */
    private void connectCommentAPI() {
        this.commentAPI = new CommentAPI();
        this.commentAPI.setMemberID(appPreference.getUserID());
        this.commentAPI.setEmail(appPreference.getEmail());
        this.commentAPI.setToken(appPreference.getTokenLogin());
        // The first page starts at row 0, a later one after the rows already held (fewer than
        // offset * limit once a comment is deleted).
        this.commentAPI.setOffset("" + (offset == 0 ? 0 : topicCommetIDList.size()));
        this.commentAPI.setLimit("" + limit);
        this.commentAPI.setTopicID(id);
        this.commentAPI.setListener(new CommentAPI.CommentAPIListener() {
            @Override
            public void onCommentAPIPreExecuteConcluded() {
                // Showing the bar also marks a request as running for the scroll listener.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCommentAPIPostExecuteConcluded(String result) {
                // The bar is hidden before the isAdded check, so the running flag is cleared even
                // when the reply is dropped.
                progressBar.setVisibility(View.GONE);
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                callbackCommentAPI(result);
            }
        });
        this.commentAPI.execute("");
    }

    /**
     * Parses one page of comments, appends it to the lists and builds its views; offset counts
     * pages loaded since the last reset.
     */
    private void callbackCommentAPI(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            // The first page clears every list and all row views before the status is checked, so
            // a failed first page leaves the list empty.
            if(offset == 0){
                topicCommetIDList.clear();
                memberIDList.clear();
                profileImageList.clear();
                memberNameList.clear();
                descriptionList.clear();
                dateList.clear();
                buttonReportList.clear();
                layoutCommentList.removeAllViews();
            }
            if(status == 200){
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                // Rows this page would fill if no comment was deleted: from offset * limit up to
                // that plus the number returned, e.g. 20 to 27 for 7 rows on page 2.
                int sizeBefore = offset * limit;
                int sizeAfter = (offset * limit) + jsonArray.length();
                Log.d(TAG, "start: " + sizeBefore);
                Log.d(TAG, "end: " + sizeAfter);
                // Every row appends one value to each parallel list, keeping them the same length;
                // a missing field becomes an empty string.
                for(int j = 0; j < jsonArray.length(); j++){
                    topicCommetIDList.add(jsonArray.optJSONObject(j).optString("id"));
                    memberIDList.add(jsonArray.optJSONObject(j).optString("member_id"));
                    profileImageList.add(jsonArray.optJSONObject(j).optString("profile_image"));
                    memberNameList.add(jsonArray.optJSONObject(j).optString("display_name"));
                    descriptionList.add(jsonArray.optJSONObject(j).optString("description"));
                    dateList.add(jsonArray.optJSONObject(j).optString("schedule_date"));
                }
                // Must run after the lists are filled, since it builds views only for rows past
                // the current child count.
                createCommentView();
                // Advances only on status 200; an empty page still counts, so the next bottom
                // scroll asks again from the same row count.
                offset++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The comment id is kept final so the reply handler can find that row later.
     */
    private void connectDeleteCommentAPI(final String topicCommentID) {
        this.deleteCommentAPI = new DeleteCommentAPI();
        this.deleteCommentAPI.setMemberID(appPreference.getUserID());
        this.deleteCommentAPI.setEmail(appPreference.getEmail());
        this.deleteCommentAPI.setToken(appPreference.getTokenLogin());
        this.deleteCommentAPI.setCommentID(topicCommentID);
        this.deleteCommentAPI.setListener(new DeleteCommentAPI.DeleteCommentAPIListener() {
            @Override
            public void onDeleteCommentAPIPreExecuteConcluded() {

            }

            @Override
            public void onDeleteCommentAPIPostExecuteConcluded(String result) {
                callbackDeleteCommentAPI(result, topicCommentID);
            }
        });
        this.deleteCommentAPI.execute("");
    }

    /**
     * Removes the deleted comment's row only when the server answers 200; otherwise its message is
     * shown.
     */
    private void callbackDeleteCommentAPI(String result, String topicCommentID) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status      = jsonObject.optInt("status");
            String message  = jsonObject.optString("message");
            if(status == 200){
                // One index serves the view and every list, because they are kept in the same
                // order.
                int index = topicCommetIDList.indexOf(topicCommentID);
                layoutCommentList.removeViewAt(index);

                topicCommetIDList.remove(index);
                memberIDList.remove(index);
                profileImageList.remove(index);
                memberNameList.remove(index);
                descriptionList.remove(index);
                dateList.remove(index);
                // The row view tags keep the index each had when built and are not renumbered
                // here; the click listeners look rows up by comment id instead.
                buttonReportList.remove(index);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.toString());
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException: " + e.toString());
        }
    }

    /**
     * Builds one CommentView per new row; all rows of a page share the single transaction created
     * here.
     */
    private void createCommentView() {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Only rows from the page just received get views: each row held before it already has
        // one, also after a deletion. With 9 rows shown and 10 more just added, rows 9 to 18 are built.
        for(int i = layoutCommentList.getChildCount(); i < topicCommetIDList.size();i++){
            CommentView commentView = new CommentView(getActivity());
            // The tag is the row index when the view is built.
            commentView.setTag("" + i);
            commentView.setName(memberNameList.get(i));
            commentView.setMessage(descriptionList.get(i));
            commentView.setDate(formatToYesterdayOrToday(dateList.get(i)));
            // The shared transaction is handed to the row as well as used by its report-menu
            // listener below.
            commentView.setReport(transaction);
            commentView.setTopicCommentID(topicCommetIDList.get(i));
            commentView.setPostNameID(memberIDList.get(i));
            // Every row gets the same list, which also holds its own report button once the loop
            // adds it.
            commentView.setOtherButtonReport(buttonReportList);
            commentView.setImageView(profileImageList.get(i));
            // The listeners below look the row up by its comment id when clicked, as a deleted
            // row above it shifts its position.
            final String topicCommentID = topicCommetIDList.get(i);
            commentView.btnReportMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = topicCommetIDList.indexOf(topicCommentID);
                    // On the user's own comment the menu asks to delete it; on anyone else's it
                    // opens the comment report screen for that comment id.
                    if (memberIDList.get(index).equals(appPreference.getUserID())) {
                        confirmDialog(topicCommetIDList.get(index));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("topicCommentID", topicCommetIDList.get(index));
                        transaction.replace(R.id.frame_layout, FragmentCommentReport.newInstance(bundle));
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });

            // Tapping the avatar opens that member's history, passing their member id and the
            // current user's email.
            commentView.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = topicCommetIDList.indexOf(topicCommentID);
                    Bundle bundle = new Bundle();
                    bundle.putString("memberID", memberIDList.get(index));
                    bundle.putString("email", appPreference.getEmail());
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, FragmentFriendHistory.newInstance(bundle));
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            layoutCommentList.addView(commentView);

            // Added right after the view, so the button's index in buttonReportList matches the
            // row's child index.
            buttonReportList.add(commentView.getButtonReport());
        }
    }

    /**
     * Asks before deleting a comment; the row stays on screen until the delete reply succeeds.
     */
    private void confirmDialog(final String topicCommentID) {
        final Dialog dialog = new Dialog(getActivity());
        // Reuses the login dialog layout; only its title and OK label are changed.
        dialog.setContentView(R.layout.dialog_login);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView txtOK = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.dialog_delete_comment_txt_title).toString());
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtOK.setText(getText(R.string.dialog_logout_btn_confirm));
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent before the dialog closes; removal happens later in
                // callbackDeleteCommentAPI.
                connectDeleteCommentAPI(topicCommentID);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog layout as confirmDialog, titled for deleting the whole post.
     */
    public void deleteTopicDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_login);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView txtCancel = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView txtOK = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.dialog_delete_post_txt_title).toString());
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtOK.setText(getText(R.string.dialog_logout_btn_confirm));
        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDeleteTopicAPI();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Deletes this post for the current user, showing the progress bar while the request runs.
     */
    private void connectDeleteTopicAPI() {
        this.deleteTopicAPI = new DeleteTopicAPI();
        this.deleteTopicAPI.setMemberID(appPreference.getUserID());
        this.deleteTopicAPI.setEmail(appPreference.getEmail());
        this.deleteTopicAPI.setToken(appPreference.getTokenLogin());
        this.deleteTopicAPI.setTopicID(id);
        this.deleteTopicAPI.setListener(new DeleteTopicAPI.DeleteTopicAPIListener() {
            @Override
            public void onDeleteTopicAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDeleteTopicAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                // Leaves the screen through the Home activity's static instance once the request
                // finishes; the reply text is not read, so this happens whatever the server
                // answers.
                Home.instance.onBackPressed();
            }
        });

        this.deleteTopicAPI.execute("");
    }

    /**
     * Opens the visibility settings with the post id and the current permission, on the back
     * stack.
     */
    public void goToSetVisible() {
        Bundle bundle = new Bundle();
        bundle.putString("topicID", this.id);
        bundle.putString("permission", this.permission);
        FragmentSettingSeePostByID fragment = FragmentSettingSeePostByID.newInstance(bundle);
        // The settings fragment gets a reference to this fragment.
        fragment.setFragmentViewComment(this);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Replaces the value goToSetVisible sends on its next call; setUI does not read it, so nothing
     * on screen changes.
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }
}
