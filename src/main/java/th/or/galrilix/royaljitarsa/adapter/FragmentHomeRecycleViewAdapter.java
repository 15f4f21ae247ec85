/*
 * Binds home-feed posts into a RecyclerView, one card per index across parallel string lists that
 * are set before binding, with cover images looked up in a map keyed by post id. onBindViewHolder
 * fills HTML-decoded text and turns the post date into a relative string through
 * formatToYesterdayOrToday. It then wires clicks for detail, report, gallery, share and like, and
 * sets visibility in a fixed order: first setUI by the volunteer flag, then by feed type, then a
 * set of hides applied regardless of type. Like and share send the stored user id, email and token
 * through LikePostAPI and ShareAPI.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.Slider;

import th.or.galrilix.royaljitarsa.GalleryActivity;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.LikePostAPI;
import th.or.galrilix.royaljitarsa.connection.ShareAPI;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.fragment.FragmentHomeWithRecycleView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

/**
 * Every list setter must receive a list at least as long as nameList, because getItemCount uses
 * nameList's size and onBindViewHolder reads each list at the same index; a shorter list throws
 * IndexOutOfBoundsException during binding.
 */
public class FragmentHomeRecycleViewAdapter extends RecyclerView.Adapter<FragmentHomeRecycleViewAdapter.MyViewHolder> {

    private String TAG = getClass().getSimpleName();

    private FragmentHomeWithRecycleView fragment;

    Typeface tf;


    /**
     * Static, so each new adapter overwrites it; onCreateViewHolder does not use it and takes an
     * inflater from the parent's context instead.
     */
    private static LayoutInflater inflater = null;

    private ArrayList<String> categoryIDList = null;
    private ArrayList<String> idList = null;
    private ArrayList<String> nameList = null;
    private ArrayList<String> postNameList = null;
    private ArrayList<String> dateList = null;
    private ArrayList<String> descriptionList = null;
    private ArrayList<String> likeList = null;
    private ArrayList<String> typeFeedList = null;

    private ArrayList<String> memberIDList = null;
    private ArrayList<String> profileImageList = null;

    private ShareAPI shareAPI;
    private AppPreference appPreference;
    private Activity activity;
    private Utils utils;

    private HashMap<String, ArrayList<String>> imageMap;
    /**
     * Maps a post id from idList to that post's cover image URLs; both the slider adapter and the
     * gallery click look it up with idList.get(position).
     */
    private HashMap<String, ArrayList<String>> imageCoverMap;
    /**
     * Static, so it holds the page last selected in any row's slider, shared by all rows and all
     * adapter instances; only the page listener in onBindViewHolder writes it.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;

    /**
     * setFragment and the list and map setters must all run before the RecyclerView binds or is
     * clicked, since nothing here checks them for null.
     */
    public FragmentHomeRecycleViewAdapter(Activity a) {
        Log.d(TAG, "FragmentHomeListAdapter Create");
        this.activity = a;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.utils = new Utils(this.activity);
        this.appPreference = new AppPreference(this.activity);
    }

    public void setFragment(FragmentHomeWithRecycleView fragment) {
        this.fragment = fragment;
    }

    public void setImageMap(HashMap<String, ArrayList<String>> imageMap) {
        this.imageMap = imageMap;
    }

    public void setImageCoverMap(HashMap<String, ArrayList<String>> imageMap) {
        this.imageCoverMap = imageMap;
    }

    public void setCategoryIDList(ArrayList<String> categoryIDList) {
        this.categoryIDList = categoryIDList;
    }

    public void setIDList(ArrayList<String> idList) {
        this.idList = idList;
    }

    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }

    public void setMemberIDList(ArrayList<String> memberIDList) {
        this.memberIDList = memberIDList;
    }

    public void setProfileImageList(ArrayList<String> profileImageList) {
        this.profileImageList = profileImageList;
    }

    public void setPostNameList(ArrayList<String> postNameList) {
        this.postNameList = postNameList;
    }

    public void setDateList(ArrayList<String> dateList) {
        this.dateList = dateList;
    }

    public void setDescriptionList(ArrayList<String> descriptionList) {
        this.descriptionList = descriptionList;
    }

    public void setLikeList(ArrayList<String> likeList) {
        this.likeList = likeList;
    }

    public void setTypeFeedList(ArrayList<String> typeFeedList) {
        this.typeFeedList = typeFeedList;
    }

    /**
     * Looks up every child view once per inflated row, so rebinding a recycled row only sets data
     * and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public Slider slider;

        public ImageView img, btnSave;
        public SukhumvitTextView txtName, txtPostName, txtPostDate, txtDescription, btnDescription, txtLike, btnShare, btnReport, btnVisibleStatus;
        public LinearLayout layoutComment, layoutLike, layoutMenu;
        public ImageView imgMenu;
        public int margin = 0;

        public ViewPager viewPager;
        public CircleIndicator indicator;

        public MyViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);

            img = (ImageView) itemView.findViewById(R.id.img);
            txtName = (SukhumvitTextView) itemView.findViewById(R.id.txtName);
            txtPostName = (SukhumvitTextView) itemView.findViewById(R.id.txtPostName);
            txtPostDate = (SukhumvitTextView) itemView.findViewById(R.id.txtPostDate);
            txtDescription = (SukhumvitTextView) itemView.findViewById(R.id.txtDescription);
            txtLike = (SukhumvitTextView) itemView.findViewById(R.id.txtLike);

            btnShare = (SukhumvitTextView) itemView.findViewById(R.id.btnShare);

            btnSave = (ImageView) itemView.findViewById(R.id.btnSave);

            layoutComment = (LinearLayout) itemView.findViewById(R.id.layoutComment);
            layoutLike = (LinearLayout) itemView.findViewById(R.id.layoutLike);

            btnDescription = (SukhumvitTextView) itemView.findViewById(R.id.btnDescription);

            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            layoutMenu = (LinearLayout) itemView.findViewById(R.id.layoutMenu);
            btnReport = (SukhumvitTextView) itemView.findViewById(R.id.btnReport);
            btnVisibleStatus = (SukhumvitTextView) itemView.findViewById(R.id.btnVisibleStatus);

            viewPager = (ViewPager)itemView.findViewById(R.id.viewPager);
            indicator = (CircleIndicator)itemView.findViewById(R.id.indicator);

            txtName.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            // Image slider fills the screen width with a 16:9 aspect ratio
            RelativeLayout.LayoutParams paramImageSlide = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            paramImageSlide.width = AppPreference.getInstance(activity).getScreenWidth();
            // Integer division truncates before scaling: a width of 1080 gives 1080 / 16 = 67,
            // times 9 = 603 px rather than 607.5.
            paramImageSlide.height = AppPreference.getInstance(activity).getScreenWidth() / 16 * 9;
            viewPager.setLayoutParams(paramImageSlide);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Runs for every bind, including recycled rows, so it resets all text, listeners and
     * visibility; the click handlers capture the position passed at bind time.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.short_description_text_size));

        // FROM_HTML_MODE_LEGACY needs API 24 (N); older devices fall back to the single-argument
        // fromHtml, and both branches fill the same five fields.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.txtName.setText(Html.fromHtml(nameList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtPostName.setText(Html.fromHtml(postNameList.get(position), Html.FROM_HTML_MODE_LEGACY));
            // The date is decoded from HTML to plain text first; formatToYesterdayOrToday returns
            // it unchanged if it can't be parsed.
            holder.txtPostDate.setText(formatToYesterdayOrToday(Html.fromHtml(dateList.get(position), Html.FROM_HTML_MODE_LEGACY).toString()));
            holder.txtDescription.setText(Html.fromHtml(descriptionList.get(position), Html.FROM_HTML_MODE_LEGACY));
            holder.txtLike.setText(Html.fromHtml(likeList.get(position), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.txtName.setText(Html.fromHtml(nameList.get(position)));
            holder.txtPostName.setText(Html.fromHtml(postNameList.get(position)));
            holder.txtPostDate.setText(formatToYesterdayOrToday(Html.fromHtml(dateList.get(position)).toString()));
            holder.txtDescription.setText(Html.fromHtml(descriptionList.get(position)));
            holder.txtLike.setText(Html.fromHtml(likeList.get(position)));
        }

        holder.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save

            }
        });

        // This follows the share setting, but the steps after setUI later set btnShare to GONE for
        // every post.
        if(appPreference.getSettingShareFacebook()) {
            holder.btnShare.setVisibility(View.VISIBLE);
        } else {
            holder.btnShare.setVisibility(View.GONE);
        }


        // Sends the post name as plain text through the system share chooser, with the app name as
        // subject.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getText(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT , nameList.get(position));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.setType("text/plain");

                activity.startActivity(intent);
                // startActivity returns at once, so the share is recorded with the server without
                // waiting for the user to finish sharing; the listener ignores the reply.
                connectShareAPI(idList.get(position));

            }
        });

        // Posts a like for this topic using the stored login, and raises the shown count.
        holder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like Project
                LikePostAPI likeProjectAPI = new LikePostAPI();
                likeProjectAPI.setMemberID(AppPreference.getInstance(activity).getUserID());
                likeProjectAPI.setEmail(AppPreference.getInstance(activity).getEmail());
                likeProjectAPI.setToken(AppPreference.getInstance(activity).getTokenLogin());
                likeProjectAPI.setTopicID(idList.get(position));
                likeProjectAPI.setListener(new LikePostAPI.LikePostAPIListener() {
                    @Override
                    public void onLikePostAPIPostExecuteConcluded(String result) {
                        try {
                            JSONObject responseJSON = new JSONObject(result);
                            int status = responseJSON.optInt("status");
                            String statusDetail = responseJSON.optString("status_detail");
                            Log.d(TAG, "statusDetail: " + statusDetail);
                            // Only status 200 counts as success; any other status shows the
                            // server's status_detail text as a toast.
                            if (status == 200 ) {
                                // Commas are removed before parsing, so a shown "1,204" becomes
                                // 1204 and is set as "1205" with no separator.
                                holder.txtLike.setText("" + (Integer.parseInt(holder.txtLike.getText().toString().replace(",", "")) + 1));
                            } else {
                                Toast.makeText(activity, statusDetail, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onLikePostAPIPreExecuteConcluded() {

                    }
                });
                // execute starts the request in the background; the line below runs right away,
                // before any reply arrives.
                likeProjectAPI.execute("");

                holder.txtLike.setText("" + (Integer.parseInt(holder.txtLike.getText().toString().replace(",", "")) + 1));
            }
        });



        // The row, the description and its button all open the same detail view through the
        // fragment, so setFragment must have been called before any click.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "layout.setOnClickListener");
                fragment.goToDetail(position);
            }
        });

        holder.txtDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "layout.setOnClickListener");
                fragment.goToDetail(position);
            }
        });

        holder.btnDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "btnDescription.setOnClickListener");
                fragment.goToDetail(position);
            }
        });

        // A new pager adapter is built on every bind, so a recycled row never keeps the previous
        // post's covers.
        ImageSlidePagerStringAdapter adapter = new ImageSlidePagerStringAdapter(activity, imageCoverMap.get(idList.get(position)));

        holder.viewPager.setAdapter(adapter);
        // Binding the indicator after setAdapter lets it count the new adapter's pages.
        holder.indicator.setViewPager(holder.viewPager);

        holder.viewPager.setOnClickListener(new ViewPager.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "viewPager.setOnClickListener: " + position);
                Intent intent = new Intent(activity, GalleryActivity.class);
                // The gallery receives the same cover list that the slider shows.
                intent.putStringArrayListExtra("imageList", imageCoverMap.get(idList.get(position)));
                activity.startActivity(intent);
            }
        });

        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Stores the selected page in the shared static field.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        holder.txtName.setTypeface(Typeface.BOLD);

        // Toggles the menu that holds the report and visibility buttons.
        holder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu
                if(holder.layoutMenu.getVisibility() == View.VISIBLE) {
                    holder.layoutMenu.setVisibility(View.GONE);
                } else {
                    holder.layoutMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report
                Log.d(TAG, "btnReport: " + position);
                // Reporting is delegated to the fragment with this row's position.
                fragment.goToReport(position);
            }
        });

        holder.btnVisibleStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // setUI runs first, and the type branch and the three lines after it override its choices;
        // in the end like, share and comment do not depend on the volunteer flag, while imgMenu
        // and btnDescription may still differ.
        setUI(holder);

        // For "feeds" posts, the description and its button are hidden and imgMenu is left as
        // setUI set it; for any other type, imgMenu is hidden and the description is shown.
        if(typeFeedList.get(position).equals("feeds")) {

            holder.txtDescription.setVisibility(View.GONE);
            holder.btnDescription.setVisibility(View.GONE);
            holder.layoutLike.setVisibility(View.INVISIBLE);
            holder.btnShare.setVisibility(View.GONE);
            holder.layoutComment.setVisibility(View.GONE);


        } else {

            holder.layoutLike.setVisibility(View.INVISIBLE);
            holder.btnShare.setVisibility(View.GONE);
            holder.layoutComment.setVisibility(View.GONE);
            holder.imgMenu.setVisibility(View.GONE);

            holder.txtDescription.setVisibility(View.VISIBLE);
            holder.btnDescription.setVisibility(View.VISIBLE);
        }

        // These apply after the branch for every type, so like is always INVISIBLE and keeps its
        // space, while share and comment are GONE.
        holder.layoutLike.setVisibility(View.INVISIBLE);
        holder.btnShare.setVisibility(View.GONE);
        holder.layoutComment.setVisibility(View.GONE);

        // The menu is hidden on the user's own posts by comparing the post's member id string with
        // the stored user id.
        if(memberIDList.get(position).equals(appPreference.getUserID())) {
            holder.imgMenu.setVisibility(View.GONE);
        }

        // The profile image is circle-cropped at high priority, and the launcher icon shows while
        // loading and on error.
        Glide.with(activity)
                .load(profileImageList.get(position))
                .apply(RequestOptions.circleCropTransform().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).priority(Priority.HIGH))
                .into(holder.img);

    }

    @Override
    public int getItemCount() {
        // nameList sets the row count; the other lists must match it.
        return nameList.size();
    }

    /**
     * Sets the menu, share, like and comment controls from the stored volunteer flag;
     * onBindViewHolder calls it before its own visibility rules.
     */
    public void setUI(MyViewHolder holder) {

        String isVolunteer = appPreference.getIsVolunteer();

        Log.d(TAG, "isVolunteer: " + isVolunteer);

        // "0" hides the four controls; "1" and any other value show them and hide btnDescription,
        // so both later branches have the same effect.
        if (isVolunteer.equals("0")) {
            holder.imgMenu.setVisibility(View.GONE);
            holder.btnShare.setVisibility(View.GONE);
            holder.layoutLike.setVisibility(View.GONE);
            holder.layoutComment.setVisibility(View.GONE);
        } else if (isVolunteer.equals("1")) {
            holder.imgMenu.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.layoutLike.setVisibility(View.VISIBLE);
            holder.layoutComment.setVisibility(View.VISIBLE);

            holder.btnDescription.setVisibility(View.GONE);
        } else {
            holder.imgMenu.setVisibility(View.VISIBLE);
            holder.btnShare.setVisibility(View.VISIBLE);
            holder.layoutLike.setVisibility(View.VISIBLE);
            holder.layoutComment.setVisibility(View.VISIBLE);

            holder.btnDescription.setVisibility(View.GONE);
        }

    }

    /**
     * Turns a server date-time into relative text through Utils.calculateDateTimeAgo, and returns
     * the input unchanged if any step fails.
     */
    public String formatToYesterdayOrToday(String dateTime) {

        try {
            // Expects "yyyy-MM-dd HH:mm:ss"
            String mDate = dateTime.split(" ")[0];
            String mTime = dateTime.split(" ")[1];

            // A missing date or time part throws ArrayIndexOutOfBoundsException, which the catch
            // below turns into the original string.
            String mYear = mDate.split("-")[0];
            String mMonth = mDate.split("-")[1];
            String mDay = mDate.split("-")[2];
            String mHour = mTime.split(":")[0];
            String mMinute = mTime.split(":")[1];
            String mSecond = mTime.split(":")[2];

            // Joining the parts drops the separators so the text fits yyyyMMddHHmmss; a time of
            // 14:07:09 adds 140709.
            String mDateTime = mYear + mMonth + mDay + mHour + mMinute + mSecond;

            Log.d(TAG, "Start Date: " + dateTime);
            Log.d(TAG, "mDate: " + mDate);
            Log.d(TAG, "mYear: " + mYear);
            Log.d(TAG, "mMonth: " + mMonth);
            Log.d(TAG, "mDay: " + mDay);
            Log.d(TAG, "mTime: " + mTime);
            Log.d(TAG, "mHour: " + mHour);
            Log.d(TAG, "mMinute: " + mMinute);
            Log.d(TAG, "mSecond: " + mSecond);
            Log.d(TAG, "mDateTime: " + mDateTime);

            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // If parsing fails, ParseException goes to the catch and the input is returned.
            Date postDate = sdf.parse(mDateTime);

            Calendar now = Calendar.getInstance();

            // The relative span is only logged; the returned text comes from calculateDateTimeAgo
            // below.
            CharSequence relative = DateUtils.getRelativeTimeSpanString(postDate.getTime(), now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS);

            Log.d(TAG, "dateTime: " + relative);

            Calendar date = Calendar.getInstance();
            // Calendar months start at zero, so "03" becomes 2; seconds are not passed, so the
            // seconds field keeps the current time's value.
            date.set(Integer.parseInt(mYear), Integer.parseInt(mMonth) - 1, Integer.parseInt(mDay), Integer.parseInt(mHour), Integer.parseInt(mMinute));

            return utils.calculateDateTimeAgo(date);
        } catch (Exception ex) {
            Log.d(TAG, "Exception: " + ex.toString());
            ex.printStackTrace();

            return dateTime;

        }
    }

    /**
     * Reports a share of the given topic with the stored member id, email and token; each call
     * replaces the shareAPI field with a new instance, and the listener ignores the reply.
     */
    private void connectShareAPI(String topicID) {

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
}
