/*
 * Binds parallel per-topic lists into the card rows of a RecyclerView feed: author, date, title,
 * counts, description and a swipeable cover-image pager, plus the buttons on each row. The owning
 * screen fills the adapter through the setters. All lists are indexed by adapter position and the
 * cover map is keyed by topic id. It must also call setFragment before any click needs the
 * fragment. onBindViewHolder fills texts and click listeners, then setUI decides visibilities from
 * the volunteer flag, the Facebook-share setting and the feed type. Favorite, like and share
 * clicks change local state at once and send requests through the connection classes; report,
 * visibility, delete, comment and detail clicks are handed to the fragment by position.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.GalleryActivity;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.AddFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteTopicAPI;
import th.or.galrilix.royaljitarsa.connection.LikePostAPI;
import th.or.galrilix.royaljitarsa.connection.ShareAPI;
import th.or.galrilix.royaljitarsa.fragment.FragmentCardView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentCardViewAdapter extends RecyclerView.Adapter<FragmentCardViewAdapter.MyViewHolder> {
    private String TAG = getClass().getSimpleName();

    /**
     * Receives navigation and list-changing callbacks by position. It is null until setFragment
     * runs, so any click that reaches it earlier throws NullPointerException.
     */
    private FragmentCardView fragment;
    private Activity activity;
    private AppPreference appPreference;
    private AddFavoriteAPI addFavoriteAPI;
    private DeleteFavoriteAPI deleteFavoriteAPI;
    private DeleteTopicAPI deleteTopicAPI;
    private LikePostAPI likeProjectAPI;
    private ShareAPI shareAPI;

    private Utils utils;

    /**
     * Parallel lists: entry i of each list describes the same topic. idList's size is the item
     * count, so every other list must be at least that long or binding throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> idList;
    private ArrayList<String> titleList;
    private ArrayList<String> likeCountList;
    private ArrayList<String> memberIDList;
    private ArrayList<String> memberNameList;
    private ArrayList<String> scheduleDateList;
    private ArrayList<String> commentCountList;
    private ArrayList<String> profileImageList;
    private ArrayList<String> typeFeedList;
    /**
     * The like and favorite flag lists are changed in place by the click handlers. The setters
     * keep the caller's list objects, so the caller sees those changes too.
     */
    private ArrayList<Boolean> likeStatusList;
    private ArrayList<String> shortDescriptionList;
    private ArrayList<String> publicLinkList;
    private ArrayList<String> permissionList;
    /**
     * Favorite record ids used by unsave. An entry is overwritten when an add-favorite response
     * arrives. Both favorite lists stay null until their setters are called.
     */
    private ArrayList<String> favoriteIDList = null;
    private ArrayList<Boolean> favoriteStatusList = null;
    private HashMap<String, ArrayList<String>> likeMemberMap;
    /**
     * Cover image URLs keyed by topic id (the idList value, not the position). The pager, the
     * gallery and the share button all read from it, and the share button takes entry 0.
     */
    private HashMap<String, ArrayList<String>> imageCoverMap;

    private static LayoutInflater inflater = null;
    private static int currentPage;
    private static int NUM_PAGES;

    Typeface tf;

    /**
     * Needs an Activity rather than a plain Context, because it is used to start the gallery, to
     * call runOnUiThread, to build the share dialog and to read preferences.
     */
    public FragmentCardViewAdapter(Activity activity) {
        Log.d(TAG,"FragmentHomeListAdapter Create");
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        utils = new Utils(this.activity);
        appPreference = new AppPreference(this.activity);
    }

    public void setFragment(FragmentCardView fragment) {
        this.fragment = fragment;
    }

    public void setIdList(ArrayList<String> idList) {
        this.idList = idList;
    }

    public void setTitleList(ArrayList<String> titleList) {
        this.titleList = titleList;
    }

    public void setLikeCountList(ArrayList<String> likeCountList) {
        this.likeCountList = likeCountList;
    }

    public void setMemberIDList(ArrayList<String> memberIDList) {
        this.memberIDList = memberIDList;
    }

    public void setMemberNameList(ArrayList<String> memberNameList) {
        this.memberNameList = memberNameList;
    }

    public void setScheduleDateList(ArrayList<String> scheduleDateList) {
        this.scheduleDateList = scheduleDateList;
    }

    public void setCommentCountList(ArrayList<String> commentCountList) {
        this.commentCountList = commentCountList;
    }

    public void setProfileImageList(ArrayList<String> profileImageList) {
        this.profileImageList = profileImageList;
    }

    public void setTypeFeedList(ArrayList<String> typeFeedList) {
        this.typeFeedList = typeFeedList;
    }

    public void setLikeStatusList(ArrayList<Boolean> likeStatusList) {
        this.likeStatusList = likeStatusList;
    }

    public void setShortDescriptionList(ArrayList<String> shortDescriptionList) {
        this.shortDescriptionList = shortDescriptionList;
    }

    public void setPublicLinkList(ArrayList<String> publicLinkList) {
        this.publicLinkList = publicLinkList;
    }

    public void setPermissionList(ArrayList<String> permissionList) {
        this.permissionList = permissionList;
    }

    public void setFavoriteIDList(ArrayList<String> favoriteIDList) {

        this.favoriteIDList = favoriteIDList;
    }

    public void setFavoriteStatusList(ArrayList<Boolean> favoriteStatusList) {
        this.favoriteStatusList = favoriteStatusList;
    }

    public void setLikeMemberMap(HashMap<String, ArrayList<String>> likeMemberMap) {
        this.likeMemberMap = likeMemberMap;
    }

    public void setImageCoverMap(HashMap<String, ArrayList<String>> imageCoverMap) {
        this.imageCoverMap = imageCoverMap;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching (false), because RecyclerView attaches the row itself.
        // viewType is ignored since every row uses the same card layout.
        View itemViewLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view, parent, false);

        return new MyViewHolder(itemViewLayout);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Log.d(TAG, "profileImageList: " + profileImageList);
        // Loads the author's avatar cropped to a circle. The launcher icon is shown while loading
        // and also if the load fails.
        Glide.with(activity).load(profileImageList.get(position))
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(holder.imgUser);


        // Html.fromHtml with a mode flag exists from API 24 (N); older releases use the
        // one-argument form. Both branches set the same fields, and setUI sets them again after
        // choosing visibilities.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txtName.setText(Html.fromHtml(memberNameList.get(position), Html.FROM_HTML_MODE_LEGACY));
            // When the volunteer flag is "0" the raw date text is shown. Otherwise
            // formatToYesterdayOrToday turns it into an age text, or returns the raw text when it
            // can't parse it.
            if (appPreference.getIsVolunteer().equals("0")) {
                holder.txtDate.setText(Html.fromHtml(scheduleDateList.get(position), Html.FROM_HTML_MODE_LEGACY).toString());
            }
            else {
                holder.txtDate.setText(formatToYesterdayOrToday(Html.fromHtml(scheduleDateList.get(position), Html.FROM_HTML_MODE_LEGACY).toString()));
            }
            holder.txtTitle.setText(Html.fromHtml(titleList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtLike.setText(Html.fromHtml(likeCountList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtComment.setText(Html.fromHtml(commentCountList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtDescription.setText(Html.fromHtml(shortDescriptionList.get(position), Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            holder.txtName.setText(Html.fromHtml(memberNameList.get(position)));
            if (appPreference.getIsVolunteer().equals("0")) {
                holder.txtDate.setText(Html.fromHtml(scheduleDateList.get(position)).toString());
            }
            else {
                holder.txtDate.setText(formatToYesterdayOrToday(Html.fromHtml(scheduleDateList.get(position)).toString()));
            }
            holder.txtTitle.setText(Html.fromHtml(titleList.get(position)));
            holder.txtLike.setText(Html.fromHtml(likeCountList.get(position)));
            holder.txtComment.setText(Html.fromHtml(commentCountList.get(position)));
            holder.txtDescription.setText(Html.fromHtml(shortDescriptionList.get(position)));
        }

        // Only rows whose memberID matches the logged-in user get the owner branch. Both branches
        // set all three, as a recycled holder may have shown the other kind of row.
        if (appPreference.getUserID().equals(memberIDList.get(position))) {
            holder.btnReport.setVisibility(View.GONE);
            holder.btnVisibleStatus.setVisibility(View.VISIBLE);
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
        else {
            holder.btnReport.setVisibility(View.VISIBLE);
            holder.btnVisibleStatus.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
        }

        holder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the friend history only when the volunteer flag is not "0"; for
                // "0" the click does nothing.
                if (!appPreference.getIsVolunteer().equals("0"))
                    fragment.goToFragmentFriendHistory(position);
            }
        });


        Log.d(TAG, "postitions lickListener: " + typeFeedList.get(position));
        // A new pager adapter is built on every bind, so a recycled row shows this topic's images.
        // The indicator is linked after the adapter has been set.
        holder.viewPager.setAdapter(new ImageSlidePagerStringAdapter(activity, imageCoverMap.get(idList.get(position))));
        holder.indicator.setViewPager(holder.viewPager);
        holder.viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "viewPager.setOnClickListener: " + position);

                // The gallery receives the same URL list as the pager, under the extra key
                // "imageList".
                Intent intent = new Intent(activity, GalleryActivity.class);
                intent.putStringArrayListExtra("imageList", imageCoverMap.get(idList.get(position)));
                activity.startActivity(intent);
            }
        });

        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

            }
        });

        // Both icon states are set explicitly, so a recycled holder never keeps another row's like
        // icon.
        if (likeStatusList.get(position)) {
            holder.btnLike.setImageResource(R.mipmap.love);
        } else {
            holder.btnLike.setImageResource(R.mipmap.love_02);
        }

        // Wrapped in a catch because favoriteStatusList may be unset or shorter than the other
        // lists. In that case the exception is only logged and the save icon keeps whatever
        // drawable the holder last had.
        try {
            if (favoriteStatusList.get(position)) {
                holder.btnSave.setImageResource(R.mipmap.save_02);
            } else {
                holder.btnSave.setImageResource(R.mipmap.save_01);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.toString());
        }

        holder.btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnMenu click!!!");
                // Toggles the owner/report menu between shown and hidden. The three menu actions
                // below close it again after delegating.
                if (holder.layoutMenu.getVisibility() == View.GONE)
                    holder.layoutMenu.setVisibility(View.VISIBLE);
                else holder.layoutMenu.setVisibility(View.GONE);
            }
        });

        holder.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnReport click!!!");
                // Reporting is handled by the fragment, which gets the row position rather than
                // the topic id.
                fragment.goToReport(position);

                holder.layoutMenu.setVisibility(View.GONE);
            }
        });

        holder.btnVisibleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnVisibleStatus click!!!");
                fragment.goToSetVisible(position);

                holder.layoutMenu.setVisibility(View.GONE);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnDelete click!!!");
                fragment.goToDeleteTopicDialog(position);

                holder.layoutMenu.setVisibility(View.GONE);
            }
        });

        holder.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon change before the request is sent, and neither connect method
                // restores them. Unsave sends favoriteIDList at this position, which holds either
                // the caller's id or the id stored by an earlier add.
                if (favoriteStatusList.get(position)) {
                    favoriteStatusList.set(position, false);
                    holder.btnSave.setImageResource(R.mipmap.save_01);
                    connectDeleteFavorite(position, holder.btnSave);
                } else {
                    favoriteStatusList.set(position, true);
                    holder.btnSave.setImageResource(R.mipmap.save_02);
                    connectAddFavorite(position, holder.btnSave);
                }
            }
        });

        holder.layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "layoutComment click!!!");
                fragment.goToComment(position);
            }
        });

        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "layoutLike click!!!");

                if (likeStatusList.get(position)) {
                    likeStatusList.set(position, false);
                    holder.btnLike.setImageResource(R.mipmap.love_02);
                    holder.txtLike.setText("" + (Integer.parseInt(holder.txtLike.getText().toString()) + 1));
                    fragment.updateLikeStatus(position);
                    connectLikePostAPI(position);
                }
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnShare click!!!");
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, titleList.get(position));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.setType("text/plain");

                // Requires at least one cover image for the topic. The cover is downloaded on its
                // own thread, and the dialog is shown on the main thread once it is there.
                // getBitmapFromURL returns null if the download fails.
                final String cover = imageCoverMap.get(idList.get(position)).get(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap image = getBitmapFromURL(cover);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SharePhoto photo = new SharePhoto.Builder()
                                        .setBitmap(image)
                                        .build();
                                ShareMediaContent content = new ShareMediaContent.Builder()
                                        .addMedium(photo)
                                        .build();

                                ShareDialog shareDialog = new ShareDialog(activity);
                                shareDialog.show(content);
                            }
                        });
                    }
                }).start();

                // The share is reported as soon as the download starts, whether or not the user
                // completes it.
                connectShareAPI(idList.get(position));
            }
        });

        holder.btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnDescription click!!!");
                // The detail screen is opened by the fragment from the row position.
                fragment.goToDetail(position);
            }
        });

        // setUI runs last because it overrides texts and visibilities set earlier in this method.
        setUI(holder, position);
    }


    @Override
    public int getItemCount() {
        // idList alone sets the row count, so it must be set before the RecyclerView first asks.
        return idList.size();
    }


    /**
     * Declared as an inner (non-static) class so that its constructor can read the adapter's
     * activity to get the screen width.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgUser;
        private ImageView btnMenu;
        private ImageView btnSave;
        private TextView txtName;
        private TextView txtDate;
        private TextView txtTitle;
        private ViewPager viewPager;
        private CircleIndicator indicator;
        private LinearLayout layoutLike;
        private ImageView btnLike;
        private TextView txtLike;
        private LinearLayout layoutComment;
        private TextView txtComment;
        private TextView btnShare;
        private TextView txtDescription;
        private TextView btnDescription;

        private LinearLayout layoutMenu;
        private TextView btnReport;
        private TextView btnVisibleStatus;
        private TextView btnDelete;


        public MyViewHolder(View itemViewLayout) {
            super(itemViewLayout);

            imgUser = itemViewLayout.findViewById(R.id.imgUser);
            btnMenu = itemViewLayout.findViewById(R.id.btnMenu);
            btnSave = itemViewLayout.findViewById(R.id.btnSave);
            txtName = itemViewLayout.findViewById(R.id.txtName);
            txtDate = itemViewLayout.findViewById(R.id.txtDate);
            txtTitle = itemViewLayout.findViewById(R.id.txtTitle);
            viewPager = itemViewLayout.findViewById(R.id.viewPager);
            indicator = itemViewLayout.findViewById(R.id.indicator);
            layoutLike = itemViewLayout.findViewById(R.id.layoutLike);
            btnLike = itemViewLayout.findViewById(R.id.btnLike);
            txtLike = itemViewLayout.findViewById(R.id.txtLike);
            layoutComment = itemViewLayout.findViewById(R.id.layoutComment);
            txtComment = itemViewLayout.findViewById(R.id.txtComment);
            btnShare = itemViewLayout.findViewById(R.id.btnShare);
            txtDescription = itemViewLayout.findViewById(R.id.txtDescription);
            btnDescription = itemViewLayout.findViewById(R.id.btnDescription);

            layoutMenu = itemViewLayout.findViewById(R.id.layoutMenu);
            btnReport = itemViewLayout.findViewById(R.id.btnReport);
            btnVisibleStatus = itemViewLayout.findViewById(R.id.btnVisibleStatus);
            btnDelete = itemViewLayout.findViewById(R.id.btnDelete);

            // The cast requires the pager's parent in card_view to be a RelativeLayout. The pager
            // gets the full screen width and a 16:9 height. Integer division runs first, so a 1080
            // px width gives 1080 / 16 = 67, then 67 * 9 = 603 px.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            params.width = AppPreference.getInstance(activity).getScreenWidth();
            params.height = AppPreference.getInstance(activity).getScreenWidth() / 16 * 9;
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * Works in three passes in this order: the volunteer flag, then the texts, then the feed type.
     * A final rule hides btnSave for volunteer "0". Where passes touch the same view, the later
     * one wins.
     */
    public void setUI(MyViewHolder holder, int position){

        String isVolunteer = appPreference.getIsVolunteer();
        Log.d(TAG,"isVolunteer: "+isVolunteer);

        if (isVolunteer.equals("0")) {
            holder.txtName.setText(activity.getText(R.string.app_name));
            holder.imgUser.setVisibility(View.GONE);
            holder.btnMenu.setVisibility(View.GONE);
            holder.btnSave.setVisibility(View.GONE);
            holder.layoutLike.setVisibility(View.GONE);
            holder.layoutComment.setVisibility(View.GONE);
            holder.btnShare.setVisibility(View.GONE);
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.btnDescription.setVisibility(View.VISIBLE);
            holder.txtName.setText(holder.txtTitle.getText().toString());
            holder.txtName.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.txtTitle.setVisibility(View.GONE);
        }
        else {
            holder.btnMenu.setVisibility(View.VISIBLE);
            holder.btnSave.setVisibility(View.GONE);
            holder.layoutLike.setVisibility(View.VISIBLE);
            holder.layoutComment.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.txtDescription.setVisibility(View.GONE);
            holder.btnDescription.setVisibility(View.GONE);

            Log.d(TAG, "Share Status: " +appPreference.getSettingShareFacebook());
            if (appPreference.getSettingShareFacebook())
                holder.btnShare.setVisibility(View.VISIBLE);
            else holder.btnShare.setVisibility(View.GONE);
        }


        // Texts are set again here, so txtTitle holds this row's title before the feed-type step
        // below copies it into txtName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txtName.setText(Html.fromHtml(memberNameList.get(position), Html.FROM_HTML_MODE_LEGACY));
            if (appPreference.getIsVolunteer().equals("0")) {
                holder.txtDate.setText(Html.fromHtml(scheduleDateList.get(position), Html.FROM_HTML_MODE_LEGACY).toString());
            }
            else {
                holder.txtDate.setText(formatToYesterdayOrToday(Html.fromHtml(scheduleDateList.get(position), Html.FROM_HTML_MODE_LEGACY).toString()));
            }
            holder.txtTitle.setText(Html.fromHtml(titleList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtLike.setText(Html.fromHtml(likeCountList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtComment.setText(Html.fromHtml(commentCountList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtDescription.setText(Html.fromHtml(shortDescriptionList.get(position), Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            holder.txtName.setText(Html.fromHtml(memberNameList.get(position)));
            if (appPreference.getIsVolunteer().equals("0")) {
                holder.txtDate.setText(Html.fromHtml(scheduleDateList.get(position)).toString());
            }
            else {
                holder.txtDate.setText(formatToYesterdayOrToday(Html.fromHtml(scheduleDateList.get(position)).toString()));
            }
            holder.txtTitle.setText(Html.fromHtml(titleList.get(position)));
            holder.txtLike.setText(Html.fromHtml(likeCountList.get(position)));
            holder.txtComment.setText(Html.fromHtml(commentCountList.get(position)));
            holder.txtDescription.setText(Html.fromHtml(shortDescriptionList.get(position)));
        }

        // Any type other than "feeds" is shown as an article card: the title moves into the name
        // line, the avatar and social controls are hidden, and the save and description views are
        // shown. This block sets every visibility the earlier volunteer block set, so its values
        // are the ones that remain.
        if (!typeFeedList.get(position).equals("feeds")) {
            holder.txtName.setText(holder.txtTitle.getText().toString());
            holder.txtName.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.txtTitle.setVisibility(View.GONE);
            holder.imgUser.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the menu button keeps its space in the layout while
            // it can't be seen or tapped.
            holder.btnMenu.setVisibility(View.INVISIBLE);
            holder.btnSave.setVisibility(View.VISIBLE);
            holder.layoutLike.setVisibility(View.GONE);
            holder.layoutComment.setVisibility(View.GONE);
            holder.btnShare.setVisibility(View.GONE);
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.btnDescription.setVisibility(View.VISIBLE);
        }
        else {
            holder.txtName.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.imgUser.setVisibility(View.VISIBLE);
            holder.btnMenu.setVisibility(View.VISIBLE);
            holder.btnSave.setVisibility(View.GONE);
            holder.layoutLike.setVisibility(View.VISIBLE);
            holder.layoutComment.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.btnDescription.setVisibility(View.GONE);
        }

        // Applied last so that volunteer "0" never sees the save button, whatever the feed type.
        if (appPreference.getIsVolunteer().equals("0")) {
            holder.btnSave.setVisibility(View.GONE);
        }
    }

    /**
     * The click handler has already flipped the stored flag and the icon. Nothing here reverts
     * them; the listener only keeps the new favorite's id, so an unsave before the next reload
     * sends it.
     */
    private void connectAddFavorite(final int position, final ImageView btnSave) {
        // A new request object is built for each click; the field holds only the latest one.
        addFavoriteAPI = new AddFavoriteAPI();
        addFavoriteAPI.setMemberID(appPreference.getUserID());
        addFavoriteAPI.setToken(appPreference.getTokenLogin());
        addFavoriteAPI.setNewsID(idList.get(position));
        addFavoriteAPI.setNewsTitle(titleList.get(position));
        // Sends the raw schedule date string, not the age text shown on the card.
        addFavoriteAPI.setNewsCreateDateTime(scheduleDateList.get(position));
        addFavoriteAPI.setListener(new AddFavoriteAPI.AddFavoriteAPIListener() {
            @Override
            public void onAddFavoriteAPIPreExecuteConcluded() {
            }

            @Override
            public void onAddFavoriteAPIPostExecuteConcluded(String result) {
                try {
                    // Expects a body of the form {"data":{"id":...}}. If parsing fails, the
                    // exception is logged, the old entry stays, and a later unsave sends that old
                    // value.
                    favoriteIDList.set(position, new JSONObject(result).getJSONObject("data").getString("id"));
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.toString());
                }
            }
        });
        addFavoriteAPI.execute("");
    }

    private void connectDeleteFavorite(final int position, final ImageView btnSave) {
        deleteFavoriteAPI = new DeleteFavoriteAPI();
        deleteFavoriteAPI.setMemberID(appPreference.getUserID());
        deleteFavoriteAPI.setToken(appPreference.getTokenLogin());
        // The favorite id is taken from favoriteIDList at the same position. The response is
        // ignored, so the list entry is left as it was after the delete.
        deleteFavoriteAPI.setFavoriteID(favoriteIDList.get(position));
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

    private void connectLikePostAPI(final int position) {
        // Sends member id, email, token and topic id. The response is ignored, so the like state
        // already set on the row is never adjusted from it.
        likeProjectAPI = new LikePostAPI();
        likeProjectAPI.setMemberID(appPreference.getUserID());
        likeProjectAPI.setEmail(appPreference.getEmail());
        likeProjectAPI.setToken(appPreference.getTokenLogin());
        likeProjectAPI.setTopicID(idList.get(position));
        likeProjectAPI.setListener(new LikePostAPI.LikePostAPIListener() {
            @Override
            public void onLikePostAPIPreExecuteConcluded() {
            }

            @Override
            public void onLikePostAPIPostExecuteConcluded(String result) {
            }
        });
        likeProjectAPI.execute("");
    }

    private void connectDeleteTopicAPI(final int position) {
        deleteTopicAPI = new DeleteTopicAPI();
        deleteTopicAPI.setMemberID(appPreference.getUserID());
        deleteTopicAPI.setEmail(appPreference.getEmail());
        deleteTopicAPI.setToken(appPreference.getTokenLogin());
        deleteTopicAPI.setTopicID(idList.get(position));
        deleteTopicAPI.setListener(new DeleteTopicAPI.DeleteTopicAPIListener() {
            @Override
            public void onDeleteTopicAPIPreExecuteConcluded() {
            }

            @Override
            public void onDeleteTopicAPIPostExecuteConcluded(String result) {
                // Removal from the fragment's list happens whenever the request completes,
                // whatever the response text, using the position captured when the request was
                // made.
                fragment.removeTopicFromList(position);
            }
        });
        deleteTopicAPI.execute("");
    }

    // Turns "yyyy-MM-dd HH:mm:ss" into a "time ago" text; returns the input unchanged if it can't be parsed
    public String formatToYesterdayOrToday(String date) {
        String dateTime = null;
        try {
            // Splits on the first space, then on "-" and ":". Input without a time part throws
            // ArrayIndexOutOfBoundsException and null input throws NullPointerException. Both are
            // caught below: the input is returned unchanged, so null comes back as null.
            String strDate[] = date.split(" ")[0].split("-");
            String strTime[] = date.split(" ")[1].split(":");
            // The six parts are joined into a 14-digit string that matches the pattern
            // yyyyMMddHHmmss; a non-numeric part makes parse throw, which is caught below.
            String gdate = strDate[0] + strDate[1] + strDate[2] + strTime[0] + strTime[1] + strTime[2];
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date d1 = sdf.parse(gdate);
            Calendar cal = Calendar.getInstance();
            long today = cal.getTimeInMillis();
            // This relative string is only logged. The value returned is the one from
            // calculateDateTimeAgo below.
            dateTime = DateUtils.getRelativeTimeSpanString(d1.getTime(), today, DateUtils.DAY_IN_MILLIS).toString();
            Log.d(TAG, "dateTime: " +dateTime);

            Calendar postDate = Calendar.getInstance();
            // Calendar months are zero-based, so "03" becomes 2. Seconds are not passed, so the
            // calendar keeps the seconds and milliseconds of the current time.
            postDate.set(Integer.parseInt(strDate[0]), Integer.parseInt(strDate[1])-1, Integer.parseInt(strDate[2]),  Integer.parseInt(strTime[0]), Integer.parseInt(strTime[1]));
            dateTime = utils.calculateDateTimeAgo(postDate);
        }
        catch (Exception e) {
            Log.d(TAG,"Exception: "+e.toString());
            e.printStackTrace();
            dateTime = date;
        }
        return dateTime;
    }

    private void connectShareAPI(String topicID) {
        // Reports the share of this topic id with the member's credentials. The response is
        // ignored.
        shareAPI = new ShareAPI();
        shareAPI.setMemberID(appPreference.getUserID());
        shareAPI.setEmail(appPreference.getEmail());
        shareAPI.setToken(appPreference.getTokenLogin());
        shareAPI.setTopicID(topicID);
        shareAPI.setListener(new ShareAPI.ShareAPIListener() {
            @Override
            public void onShareAPIPreExecuteConcluded() {
            }

            @Override
            public void onShareAPIPostExecuteConcluded(String result) {
            }
        });
        shareAPI.execute("");
    }

    /**
     * A blocking download. Its one caller here runs it on a worker thread, because Android refuses
     * network access on the main thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image. A malformed URL or any
            // I/O failure is an IOException and also returns null, so callers must accept a null
            // bitmap.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
