/*
 * Feed post card that inflates feed_friend_view, sizes its image pager to full screen width at
 * 16:9, and exposes its child views as public fields. Setters fill the avatar, the HTML-rendered
 * name, date, description and like count, and store the topic ID and image URLs. setListener must
 * come after setTopicID and setImageList: it wires every button and builds the pager adapter from
 * the current imageList. Tapping like posts to LikePostAPI and bumps the on-screen count on status
 * 200. Sharing sends the stored name as plain text. Tapping the pager opens GalleryActivity with
 * the image list.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

import th.or.galrilix.royaljitarsa.GalleryActivity;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.ImageSlidePagerStringAdapter;
import th.or.galrilix.royaljitarsa.connection.LikePostAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

public class FeedFriendView extends LinearLayout {

    public String TAG = FeedFriendView.class.getSimpleName();

    public LinearLayout layout;

    public ImageView img;
    public SukhumvitTextView txtName;
    public SukhumvitTextView txtPostDate;
    public SukhumvitTextView txtDescription;
    public SukhumvitTextView txtLike;

    public Slider slider;

    public SukhumvitTextView btnShare;
    public ImageView btnSave;
    public LinearLayout layoutComment;
    public LinearLayout layoutLike;
    public SukhumvitTextView btnDescription;

    public ImageView imgMenu;
    public LinearLayout layoutMenu;
    public SukhumvitTextView btnReport;
    public SukhumvitTextView btnVisibleStatus;

    public ViewPager viewPager;
    public CircleIndicator indicator;

    /**
     * Index of the visible slide; starts at 0 and only the indicator's page-change listener
     * updates it.
     */
    public int currentPage = 0;

    /**
     * Raw, unrendered HTML text from setName; the share button sends this string.
     */
    public String name = "";
    public String topicID = "";
    /**
     * Null until setImageList is called; setListener reads it once to build the pager adapter.
     */
    public ArrayList<String> imageList;

    /**
     * No constructor calls setListener, so the card has no click behaviour until the host calls
     * it.
     */
    public FeedFriendView(Context context) {
        super(context);
        initInflate();
        setUI();
    }

    public FeedFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
        setUI();
    }

    public FeedFriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
        setUI();
    }

    private void initInflate(){
        inflate(getContext(), R.layout.feed_friend_view,this);
        layout = (LinearLayout) findViewById(R.id.layout);

        img = (ImageView) findViewById(R.id.img);
        txtName = (SukhumvitTextView) findViewById(R.id.txtName);
        txtPostDate = (SukhumvitTextView) findViewById(R.id.txtPostDate);
        txtDescription = (SukhumvitTextView) findViewById(R.id.txtDescription);
        txtLike = (SukhumvitTextView) findViewById(R.id.txtLike);
        btnShare = (SukhumvitTextView) findViewById(R.id.btnShare);
        btnSave = (ImageView) findViewById(R.id.btnSave);
        layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
        layoutLike = (LinearLayout) findViewById(R.id.layoutLike);
        btnDescription = (SukhumvitTextView) findViewById(R.id.btnDescription);

        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        btnReport = (SukhumvitTextView) findViewById(R.id.btnReport);
        btnVisibleStatus = (SukhumvitTextView) findViewById(R.id.btnVisibleStatus);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        // 16:9 image slider across the full screen width
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager's parent must be a RelativeLayout, or this cast fails. The width comes from
        // the stored screen width.
        params.width = AppPreference.getInstance(getContext()).getScreenWidth();
        // Integer division truncates before multiplying: a 1080 width gives 1080/16 = 67, then
        // 67*9 = 603, not 607.5.
        params.height = AppPreference.getInstance(getContext()).getScreenWidth()/16*9;
        viewPager.setLayoutParams(params);
    }

    public void setUI() {
        // getDimension returns the dimension resource's value as a float, which is applied here in
        // SP units.
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getDimension(R.dimen.short_description_text_size));
    }

    public void setListener() {
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares only the post's raw name text under the app name as subject, through the
                // system chooser flow for ACTION_SEND.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, getContext().getText(R.string.app_name));
                i.putExtra(Intent.EXTRA_TEXT, name);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                i.setType("text/plain");
                getContext().startActivity(i);
            }
        });

        layoutLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on every tap, since an AsyncTask can be executed only
                // once.
                LikePostAPI likeProjectAPI = new LikePostAPI();
                likeProjectAPI.setMemberID(AppPreference.getInstance(getContext()).getUserID());
                likeProjectAPI.setEmail(AppPreference.getInstance(getContext()).getEmail());
                likeProjectAPI.setToken(AppPreference.getInstance(getContext()).getTokenLogin());
                // Reads topicID at tap time, so setTopicID can still change which post is liked
                // after setListener.
                likeProjectAPI.setTopicID(topicID);
                likeProjectAPI.setListener(new LikePostAPI.LikePostAPIListener() {
                    @Override
                    public void onLikePostAPIPreExecuteConcluded() {

                    }

                    @Override
                    public void onLikePostAPIPostExecuteConcluded(String result) {
                        try {
                            // A failed call delivers "", which throws here; the catch swallows it,
                            // so nothing changes on screen.
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt yields 0 when "status" is missing, which falls to the toast
                            // branch.
                            int status = jsonObject.optInt("status");
                            String statusDetail = jsonObject.optString("status_detail");
                            Log.d(TAG, "statusDetail: " + statusDetail);

                            if (status == 200) {
                                // Commas are stripped before parsing, so "1,234" becomes 1234 and
                                // shows as 1235, now without the comma. The text must otherwise be
                                // a plain integer.
                                int like = Integer.parseInt(txtLike.getText().toString().replace(",", ""));
                                ++like;

                                txtLike.setText(like + "");
                            } else {
                                // Shows the server's status_detail, which may be empty when the
                                // reply lacks it.
                                Toast.makeText(getContext(), statusDetail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }
                });
                likeProjectAPI.execute("");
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

        // The adapter captures the imageList reference at this moment; a later setImageList does
        // not reach the pager.
        viewPager.setAdapter(new ImageSlidePagerStringAdapter(getContext(), imageList));
        indicator.setViewPager(viewPager);

        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the whole URL list to GalleryActivity under the "imageList" key.
                Intent i = new Intent(getContext(), GalleryActivity.class);
                i.putStringArrayListExtra("imageList", imageList);
                getContext().startActivity(i);
            }
        });

        // Registered on the indicator, which is bound to the pager above, so page changes reach
        // onPageSelected.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        txtName.setTypeface(Typeface.BOLD);

        // Toggles the post menu on each tap.
        imgMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutMenu.getVisibility() == VISIBLE) {
                    layoutMenu.setVisibility(GONE);
                } else {
                    layoutMenu.setVisibility(VISIBLE);
                }
            }
        });

        btnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnVisibleStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Circle-cropped avatar loaded asynchronously; the launcher icon covers loading and failure.
     */
    public void setImageView(String urlImg) {
        Glide.with(getContext())
                .load(urlImg)
                .apply(RequestOptions
                        .circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(img);
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * The raw string is kept for sharing, while the view shows it with HTML tags rendered.
     */
    public void setName(String name) {
        this.name = name;
        // API 24 and later need a mode flag; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            txtName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtName.setText(Html.fromHtml(name));
        }
    }

    public void setPostDate(String postDate) {
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            txtPostDate.setText(Html.fromHtml(postDate, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtPostDate.setText(Html.fromHtml(postDate));
        }
    }

    public void setDescription(String description) {
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            txtDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDescription.setText(Html.fromHtml(description));
        }
    }

    /**
     * The like handler later parses this text, so the server's value should render as digits with
     * optional commas.
     */
    public void setLike(String like) {
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
            txtLike.setText(Html.fromHtml(like, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtLike.setText(Html.fromHtml(like));
        }
    }
}
