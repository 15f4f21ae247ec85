/*
 * Shows one feed post (avatar, author, title, date, HTML description, like and comment counts, and
 * a 16:9 image pager with dot indicator) and turns taps on it into navigation or requests. A
 * constructor inflates the layout and binds the views, setUI applies the share setting, and
 * setListener wires the handlers. The caller then fills the post through the setters. Handlers
 * read those stored values at tap time: they build Bundles for the comment or detail screen, shown
 * through whichever history fragment is attached, and a like tap sends LikePostAPI with the saved
 * login details.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import ss.com.bannerslider.Slider;

import th.or.galrilix.royaljitarsa.GalleryActivity;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.ImageSlidePagerStringAdapter;
import th.or.galrilix.royaljitarsa.connection.LikePostAPI;
import th.or.galrilix.royaljitarsa.fragment.FragmentAnnouncementDetail;
import th.or.galrilix.royaljitarsa.fragment.FragmentFriendHistory;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeHistory;
import th.or.galrilix.royaljitarsa.fragment.FragmentViewComment;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FeedView extends LinearLayout {

    public String TAG = FeedView.class.getSimpleName();

    public LinearLayout layout;
    public ImageView img;
    public SukhumvitTextView txtName;
    public SukhumvitTextView txtPostName;
    public SukhumvitTextView txtPostDate;
    public SukhumvitTextView txtDescription;
    public SukhumvitTextView txtLike;
    public SukhumvitTextView btnShare;
    public ImageView btnSave;
    public LinearLayout layoutComment;
    public SukhumvitTextView txtComment;
    public ImageView btnLike;
    public SukhumvitTextView btnDescription;

    /**
     * Image URLs for the pager, passed on to GalleryActivity and to the comment screen; it stays
     * null until setImageList is called.
     */
    public ArrayList<String> imageList;
    public ViewPager viewPager;
    public CircleIndicator indicator;
    public Slider slider;

    /**
     * Index of the last page selected in the pager, kept current by the indicator's page listener.
     */
    public int currentPage = 0;
    /**
     * Raw values stored by the setters so the click handlers can pass them on; imageUser holds the
     * avatar URL, not the loaded image.
     */
    public String imageUser = "", name = "", topicID = "", memberID = "", typeFeed = "", publicLink = "";
    public LinearLayout layoutLike;
    /**
     * Content for the detail screen. These are only passed on in the Bundle built by the
     * description button, and the setters keep the caller's lists by reference.
     */
    public ArrayList<String> detailImageList, detailYoutubeList, detailDescriptionList, detailTypeList;
    public ArrayList<Integer> detailTypeIDList;

    public ImageView imgMenu;
    public LinearLayout layoutMenu;
    public SukhumvitTextView btnReport, btnVisibleStatus;
    public TextView btnDelete;
    public String permission = "";
    /**
     * Matches the like icon: setLikeStatus sets both, and the like tap reads and changes the flag.
     */
    public boolean likeStatus = false;
    public ArrayList<String> permissionList;

    public int commentCount = 0;
    public ArrayList<String> commentCountList;

    /**
     * Set only by the Context and fragment constructors. The AttributeSet constructors leave it
     * null, and they also skip setListener, whose share and description handlers are what read it.
     */
    public Context context;
    /**
     * goToComment and the description button use fragmentMeHistory when it is set and otherwise
     * fragmentFriendHistory, so one of the two must be attached before those taps.
     */
    private FragmentMeHistory fragmentMeHistory;
    private FragmentFriendHistory fragmentFriendHistory;
    private AppPreference appPreference;
    private Activity activity;

    private LikePostAPI likePostAPI;

    /**
     * No history fragment is attached here, so setFragmentMeHistory or setFragmentFriendHistory
     * must be called before the comment or description taps.
     */
    public FeedView(Context context) {
        super(context);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        this.context = context;
        // Must exist before setUI, which reads the share setting from it.
        appPreference = new AppPreference(context);
        setUI();
        setListener();
    }

    public FeedView(Context context, FragmentMeHistory fragmentMeHistory) {
        super(context);
        appPreference = new AppPreference(context);
        this.context = context;
        this.fragmentMeHistory = fragmentMeHistory;
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        setUI();
        setListener();
    }

    public FeedView(Context context, FragmentFriendHistory fragmentFriendHistory) {
        super(context);
        appPreference = new AppPreference(context);
        this.context = context;
        this.fragmentFriendHistory = fragmentFriendHistory;
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        setUI();
        setListener();
    }

    /**
     * Constructor used by layout inflation: it sets no click handlers and leaves context null, so
     * the view shows data but its taps do nothing unless setListener is called.
     */
    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appPreference = new AppPreference(context);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        setUI();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        appPreference = new AppPreference(context);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();

        setUI();
    }

    // Inflate or Create Xml and connect xml layout to view class
    private void initInflate() {
        // Inflates feed_friend_view with this view as its root so that the findViewById calls
        // below find its children; a field stays null if the layout has no view with that id.
        inflate(getContext(), R.layout.feed_friend_view, this);
        layout = findViewById(R.id.layout);
        img = findViewById(R.id.imgUser);
        txtName = findViewById(R.id.txtName);
        txtPostName = findViewById(R.id.txtPostName);
        txtPostDate = findViewById(R.id.txtPostDate);
        txtDescription = findViewById(R.id.txtDescription);
        txtLike = findViewById(R.id.txtLike);
        btnShare = findViewById(R.id.btnShare);
        btnSave = findViewById(R.id.btnSave);
        layoutComment = findViewById(R.id.layoutComment);
        txtComment = findViewById(R.id.txtComment);
        layoutLike = findViewById(R.id.layoutLike);
        btnLike = findViewById(R.id.btnLike);
        btnDescription = findViewById(R.id.btnDescription);
        imgMenu = findViewById(R.id.imgMenu);
        layoutMenu = findViewById(R.id.layoutMenu);
        btnReport = findViewById(R.id.btnReport);
        btnVisibleStatus = findViewById(R.id.btnVisibleStatus);
        btnDelete = findViewById(R.id.btnDelete);

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);

        // Size the image pager to the screen width with a 16:9 ratio
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // The cast needs the pager's parent in the layout to be a RelativeLayout; otherwise it
        // throws ClassCastException.
        params.width = AppPreference.getInstance(getContext()).getScreenWidth();
        // The division truncates before the multiply. For a 1080-pixel screen, 1080 / 16 = 67 and
        // 67 * 9 = 603, a few pixels below the exact 607.5.
        params.height = (AppPreference.getInstance(getContext()).getScreenWidth() / 16) * 9;
        viewPager.setLayoutParams(params);

    }

    /**
     * Applies settings that don't depend on post data. The share preference is read only here, so
     * a later change to it doesn't affect views already built.
     */
    public void setUI() {
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getDimension(R.dimen.short_description_text_size));

        Log.d(TAG, "Share Status: " + appPreference.getSettingShareFacebook());

        if (appPreference.getSettingShareFacebook()) {
            btnShare.setVisibility(VISIBLE);
        } else {
            btnShare.setVisibility(GONE);
        }

    }

    /**
     * Wires every tap handler, so it must run after initInflate because it uses the bound views.
     * Handlers read the fields when tapped, so setters called after construction still take
     * effect.
     */
    public void setListener() {
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        layoutLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (likeStatus) {
                    likeStatus = false;
                    btnLike.setImageResource(R.mipmap.love_02);
                    // parseInt throws NumberFormatException unless txtLike shows a plain integer,
                    // which depends on what was passed to setLike.
                    txtLike.setText("" + (Integer.parseInt(txtLike.getText().toString()) + 1));

                    // A new LikePostAPI is built for each tap. It carries the stored user id,
                    // email and login token together with this post's topicID.
                    likePostAPI = new LikePostAPI();
                    likePostAPI.setMemberID(appPreference.getUserID());
                    likePostAPI.setEmail(appPreference.getEmail());
                    likePostAPI.setToken(appPreference.getTokenLogin());
                    likePostAPI.setTopicID(topicID);
                    likePostAPI.setListener(new LikePostAPI.LikePostAPIListener() {
                        @Override
                        public void onLikePostAPIPreExecuteConcluded() {
                        }

                        @Override
                        public void onLikePostAPIPostExecuteConcluded(String strJSON) {
                        }

                    });
                    likePostAPI.execute("");
                }
            }
        });

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "layout.setOnClickListener");
            }
        });

        txtDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "layout.setOnClickListener");
            }
        });

        btnDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnDescription.setOnClickListener");
            }
        });

        // At construction imageList is still null, so this adapter starts without a list;
        // setImageList later installs a new adapter with the real list.
        viewPager.setAdapter(new ImageSlidePagerStringAdapter(getContext(), imageList));
        indicator.setViewPager(viewPager);
        // Opens GalleryActivity with the current image list under the extra key imageList.
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), GalleryActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);
                getContext().startActivity(intent);
            }
        });

        // Registered on the indicator, which passes on the pager's page changes; only
        // onPageSelected does work, keeping currentPage in step.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        txtName.setTypeface(Typeface.BOLD);

        imgMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnMenu click!!!");
                // Toggles the menu: GONE becomes VISIBLE, while both VISIBLE and INVISIBLE become
                // GONE.
                if (layoutMenu.getVisibility() == GONE) {
                    layoutMenu.setVisibility(VISIBLE);
                } else {
                    layoutMenu.setVisibility(GONE);
                }
            }
        });

        btnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "btnReport click!!!");

            }
        });

        btnVisibleStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "btnVisibleStatus click!!!");

            }
        });

        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "btnDelete click!!!");

            }
        });

        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "btnSave click!!!");

            }
        });

        layoutComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d(TAG, "layoutComment click!!!");

                goToComment();

            }
        });

        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnShare click!!!");

                // Sends the author name as displayed, as plain text with ACTION_SEND and the app
                // name as subject. CLEAR_WHEN_TASK_RESET makes the receiving activity be cleared
                // from this task when the task is reset.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, context.getText(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, txtName.getText().toString());
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.setType("text/plain");

                context.startActivity(share);
            }
        });

        // Replaces the logging listener set earlier, since a view keeps only one click listener.
        // Here name is the raw string given to setName, while goToComment sends the rendered text.
        // The shown date fills both date and createDateTimeList.
        btnDescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "btnDescription click!!!");
                Bundle extras = new Bundle();
                extras.putString("title", context.getText(R.string.fragment_me_txt_post).toString());
                extras.putString("id", topicID);
                extras.putString("name", name);
                extras.putString("date", txtPostDate.getText().toString());
                extras.putString("like", txtLike.getText().toString());
                extras.putString("publicLink", "");
                extras.putString("createDateTimeList", txtPostDate.getText().toString());
                extras.putStringArrayList("imageList", detailImageList);
                extras.putStringArrayList("youtubeList", detailYoutubeList);
                extras.putStringArrayList("descriptionList", detailDescriptionList);
                extras.putIntegerArrayList("typeIDList", detailTypeIDList);
                extras.putStringArrayList("typeList", detailTypeList);

                // Falls back to fragmentFriendHistory whenever fragmentMeHistory is null; with
                // neither set, this throws NullPointerException.
                if (fragmentMeHistory != null) {
                    fragmentMeHistory.displayFragment(FragmentAnnouncementDetail.newInstance(extras));
                } else {
                    fragmentFriendHistory.displayFragment(FragmentAnnouncementDetail.newInstance(extras));
                }
            }
        });

    }

    /**
     * Stores the URL for goToComment, then loads it circle-cropped into the avatar at high
     * priority; the launcher icon shows while it loads and if loading fails.
     */
    public void setImageView(String profileImage) {
        imageUser = profileImage;
        Log.d(TAG, "profileImage: " + imageUser);
        Glide
                .with(getContext())
                .load(imageUser)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(img);
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    /**
     * Replaces the pager adapter and rebinds the indicator to it so the dots follow the new list.
     */
    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
        viewPager.setAdapter(new ImageSlidePagerStringAdapter(getContext(), imageList));
        indicator.setViewPager(viewPager);
    }

    /**
     * Stores the raw string, which may contain HTML, and shows it rendered. API 24 and above use
     * the fromHtml overload with a flag; older versions use the single-argument one. The setters
     * below follow the same pattern.
     */
    public void setName(String name) {
        this.name = name;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.txtName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txtName.setText(Html.fromHtml(name));
        }
    }

    /**
     * Only rendered, not stored; goToComment reads it back from the TextView.
     */
    public void setPostName(String postName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.txtPostName.setText(Html.fromHtml(postName, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txtPostName.setText(Html.fromHtml(postName));
        }
    }

    /**
     * goToComment and the description button read the date back as rendered text, not as the
     * string passed in.
     */
    public void setPostDate(String postDate) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.txtPostDate.setText(Html.fromHtml(postDate, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txtPostDate.setText(Html.fromHtml(postDate));
        }
    }

    public void setDescription(String description) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.txtDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txtDescription.setText(Html.fromHtml(description));
        }
    }

    /**
     * Must render to a plain integer such as "12", because the like tap parses this text and adds
     * to it.
     */
    public void setLike(String like) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            this.txtLike.setText(Html.fromHtml(like, Html.FROM_HTML_MODE_LEGACY));
        } else {
            this.txtLike.setText(Html.fromHtml(like));
        }
    }

    /**
     * The detail setters only store references; the lists are read when the description button is
     * tapped.
     */
    public void setDetailImageList(ArrayList<String> detailImageList) {
        this.detailImageList = detailImageList;
    }

    public void setDetailYoutubeList(ArrayList<String> detailYoutubeList) {
        this.detailYoutubeList = detailYoutubeList;
    }

    public void setDetailDescriptionList(ArrayList<String> detailDescriptionList) {
        this.detailDescriptionList = detailDescriptionList;
    }

    public void setDetailTypeIDList(ArrayList<Integer> detailTypeIDList) {
        this.detailTypeIDList = detailTypeIDList;
    }

    public void setDetailTypeList(ArrayList<String> detailTypeList) {
        this.detailTypeList = detailTypeList;
    }

    /**
     * memberID must not be null, because equals is called on it. If it matches the logged-in user
     * id, btnVisibleStatus and btnDelete are shown and btnReport is hidden; for any other id only
     * btnReport is shown.
     */
    public void setMemberID(String memberID) {
        this.memberID = memberID;

        if (memberID.equals(appPreference.getUserID())) {
            btnReport.setVisibility(GONE);
            btnVisibleStatus.setVisibility(VISIBLE);
            btnDelete.setVisibility(VISIBLE);
        } else {
            btnReport.setVisibility(VISIBLE);
            btnVisibleStatus.setVisibility(GONE);
            btnDelete.setVisibility(GONE);
        }

    }

    public void setTypeFeed(String typeFeed) {
        this.typeFeed = typeFeed;
    }

    public void setPublicLink(String publicLink) {
        this.publicLink = publicLink;
    }

    /**
     * true shows the love icon and false shows love_02; the like tap reads this flag.
     */
    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;

        if (likeStatus) {
            btnLike.setImageResource(R.mipmap.love);

        } else {
            btnLike.setImageResource(R.mipmap.love_02);
        }
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPermissionList(ArrayList<String> permissionList) {
        this.permissionList = permissionList;
    }

    public void setCommentCountList(ArrayList<String> commentCountList) {
        this.commentCountList = commentCountList;
    }

    /**
     * Kept as an int and shown as its decimal text; goToComment sends it as a String.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        this.txtComment.setText("" + commentCount);
    }

    public void setFragmentMeHistory(FragmentMeHistory fragmentMeHistory) {
        this.fragmentMeHistory = fragmentMeHistory;
    }

    public void setFragmentFriendHistory(FragmentFriendHistory fragmentFriendHistory) {
        this.fragmentFriendHistory = fragmentFriendHistory;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the Bundle for FragmentViewComment. Name, post name, date, description and like count
     * come from the TextViews as rendered, while id, memberID, profile image, typeFeed,
     * publicLink, likeStatus and imageList come from fields set earlier.
     */
    public void goToComment() {
        Bundle extras = new Bundle();
        extras.putString("id", topicID);
        extras.putString("name", txtName.getText().toString());
        extras.putString("memberID", memberID);
        extras.putString("profileImage", imageUser);
        extras.putString("postName", txtPostName.getText().toString());
        extras.putString("date", txtPostDate.getText().toString());
        extras.putString("description", txtDescription.getText().toString());
        extras.putString("like", txtLike.getText().toString());
        extras.putString("typeFeed", typeFeed);
        extras.putString("publicLink", publicLink);
        extras.putBoolean("likeStatus", likeStatus);
        extras.putString("commentCount", "" + commentCount);
        // Concatenating with an empty string turns a null permission into the text "null".
        extras.putString("permission", "" + permission);
        extras.putStringArrayList("imageList", imageList);

        if (fragmentMeHistory != null) {
            fragmentMeHistory.displayFragment(FragmentViewComment.newInstance(extras));
        } else {
            fragmentFriendHistory.displayFragment(FragmentViewComment.newInstance(extras));
        }

    }

}
