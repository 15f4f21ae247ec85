/*
 * FragmentHome fills the adapter through setters that keep its lists by reference, then attaches
 * it. Each getView reads one index across those lists and looks up the cover list by the idList
 * entry at that index. Row clicks go back to the fragment through goToDetail and goToReport, so
 * setFragment must be called before rows can be tapped. AppPreference is read for each row to
 * decide whether the menu shows.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.fragment.FragmentHome;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * The ListView form of FragmentHomeRecycleViewAdapter for FragmentHome: the same parallel lists
 * (nameList sets the count) and cover images by post id. As there, like, share and comment stay
 * hidden; a row opens the detail, and the row menu (members only) reports the post.
 */
public class FragmentHomeListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private AppPreference appPreference;
    /**
     * The click listeners read this when a row is tapped, not when the row is built.
     */
    private FragmentHome fragment;

    /**
     * Parallel lists indexed by row position; each one read in getView must have at least
     * nameList.size() entries.
     */
    private ArrayList<String> categoryIDList, idList, nameList, dateList, postNameList, memberIDList,
            profileImageList, descriptionList, likeList, typeFeedList;
    private ArrayList<Boolean> likeStatusList;
    private HashMap<String, ArrayList<String>> imageMap, imageCoverMap;

    public FragmentHomeListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.appPreference = new AppPreference(activity);
    }

    public void setFragment(FragmentHome fragment) {
        this.fragment = fragment;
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

    public void setDateList(ArrayList<String> dateList) {
        this.dateList = dateList;
    }

    public void setPostNameList(ArrayList<String> postNameList) {
        this.postNameList = postNameList;
    }

    public void setMemberIDList(ArrayList<String> memberIDList) {
        this.memberIDList = memberIDList;
    }

    public void setProfileImageList(ArrayList<String> profileImageList) {
        this.profileImageList = profileImageList;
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

    public void setLikeStatusList(ArrayList<Boolean> likeStatusList) {
        this.likeStatusList = likeStatusList;
    }

    public void setImageMap(HashMap<String, ArrayList<String>> imageMap) {
        this.imageMap = imageMap;
    }

    public void setImageCoverMap(HashMap<String, ArrayList<String>> imageCoverMap) {
        this.imageCoverMap = imageCoverMap;
    }

    @Override
    public int getCount() {
        // Only nameList sets the count.
        return nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Works with a null parent: FragmentHome.goToDetail builds a row only to pass it to
     * performItemClick.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new row with its own pager adapter and
        // listeners, so nothing carries over from another row. Names, post names, dates and
        // descriptions go through fromHtml, while the like count is shown as plain text.
        View view = inflater.inflate(R.layout.fragment_home_list_item, parent, false);
        ((TextView) view.findViewById(R.id.txtName)).setText(fromHtml(nameList.get(position)));
        ((TextView) view.findViewById(R.id.txtPostName)).setText(fromHtml(postNameList.get(position)));
        ((TextView) view.findViewById(R.id.txtPostDate)).setText(fromHtml(dateList.get(position)));
        TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        txtDescription.setText(fromHtml(descriptionList.get(position)));
        ((TextView) view.findViewById(R.id.txtLike)).setText(likeList.get(position));
        // The profile photo is cropped to a circle, and the launcher icon shows while it loads and
        // if the load fails.
        Glide.with(activity).load(profileImageList.get(position))
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher))
                .into((ImageView) view.findViewById(R.id.img));

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Covers are looked up by the post's id, not by the row position.
        viewPager.setAdapter(new ImageSlidePagerStringAdapter(activity, imageCoverMap.get(idList.get(position))));
        ((CircleIndicator) view.findViewById(R.id.indicator)).setViewPager(viewPager);

        // INVISIBLE keeps the like area's space in the row, while the views set to GONE give up
        // theirs.
        view.findViewById(R.id.layoutLike).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layoutComment).setVisibility(View.GONE);
        view.findViewById(R.id.btnShare).setVisibility(View.GONE);
        view.findViewById(R.id.btnSave).setVisibility(View.GONE);
        view.findViewById(R.id.btnVisibleStatus).setVisibility(View.GONE);

        // One listener serves three targets; position is final, so each row's listener keeps its
        // own index.
        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.goToDetail(position);
            }
        };
        view.findViewById(R.id.layout).setOnClickListener(detailListener);
        txtDescription.setOnClickListener(detailListener);
        view.findViewById(R.id.btnDescription).setOnClickListener(detailListener);

        final View layoutMenu = view.findViewById(R.id.layoutMenu);
        View imgMenu = view.findViewById(R.id.imgMenu);
        // Guests and the poster get no menu; the others can report the post.
        if (appPreference.getIsVolunteer().equals("0") || memberIDList.get(position).equals(appPreference.getUserID())) {
            imgMenu.setVisibility(View.GONE);
        }
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the menu open or closed; the report action is the button inside
                // it.
                layoutMenu.setVisibility(layoutMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        view.findViewById(R.id.btnReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only through the menu, which is hidden for guests and the post's
                // author.
                fragment.goToReport(position);
            }
        });
        return view;
    }

    private static CharSequence fromHtml(String html) {
        // Build.VERSION_CODES.N is API 24, where the one-argument fromHtml was deprecated;
        // FROM_HTML_MODE_LEGACY gives the same results as the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
