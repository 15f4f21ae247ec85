/*
 * Binds news rows from parallel lists by index, and idList also keys the cover-image map. The
 * setters store the caller's own list objects, so the save toggle's writes to favoriteStatusList
 * and favoriteIDList land in the caller's lists. A save tap flips the status and swaps the icon at
 * once, then calls the add or delete favorite API. A reply to an add writes the server's new
 * favorite id back at that index, and a later delete sends that id.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.AddFavoriteAPI;
import th.or.galrilix.royaljitarsa.connection.DeleteFavoriteAPI;
import th.or.galrilix.royaljitarsa.fragment.FragmentNews;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * News rows from FragmentNews' parallel lists (nameList sets the count): first cover image, title,
 * date, short description and like count, and for members a save toggle that flips the caller's
 * favorite lists as FragmentCardViewAdapter does. A tap on the row is the list's item click.
 */
public class FragmentNewsListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private AppPreference appPreference;
    private FragmentNews fragment;
    private String TAG = getClass().getSimpleName();

    /**
     * Indexed by row position; every list needs at least nameList's count of entries.
     */
    private ArrayList<String> categoryIDList, idList, nameList, dateList, descriptionList, likeList,
            createDateTimeList, favoriteIDList;
    private ArrayList<Boolean> favoriteStatusList;
    /**
     * Keyed by news id; getView reads only the first URL of the list for the row's id.
     */
    private HashMap<String, ArrayList<String>> imageMap, imageCoverMap;

    public FragmentNewsListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.appPreference = new AppPreference(activity);
    }

    public void setFragment(FragmentNews fragment) {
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

    public void setDescriptionList(ArrayList<String> descriptionList) {
        this.descriptionList = descriptionList;
    }

    public void setLikeList(ArrayList<String> likeList) {
        this.likeList = likeList;
    }

    public void setCreateDateTimeList(ArrayList<String> createDateTimeList) {
        this.createDateTimeList = createDateTimeList;
    }

    public void setFavoriteIDList(ArrayList<String> favoriteIDList) {
        this.favoriteIDList = favoriteIDList;
    }

    public void setFavoriteStatusList(ArrayList<Boolean> favoriteStatusList) {
        this.favoriteStatusList = favoriteStatusList;
    }

    public void setImageMap(HashMap<String, ArrayList<String>> imageMap) {
        this.imageMap = imageMap;
    }

    public void setImageCoverMap(HashMap<String, ArrayList<String>> imageCoverMap) {
        this.imageCoverMap = imageCoverMap;
    }

    @Override
    public int getCount() {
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
     * Works with a null parent: FragmentNews.goToDetail builds a row only to pass it to
     * performItemClick.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.fragment_news_list_item, parent, false);
        ((TextView) view.findViewById(R.id.txtName)).setText(fromHtml(nameList.get(position)));
        ((TextView) view.findViewById(R.id.txtDate)).setText(fromHtml(dateList.get(position)));
        ((TextView) view.findViewById(R.id.txtDescription)).setText(fromHtml(descriptionList.get(position)));
        ((TextView) view.findViewById(R.id.txtLike)).setText(likeList.get(position));

        ImageView img = (ImageView) view.findViewById(R.id.img);
        // A missing key or an empty list gives a null model, for which Glide shows the ic_launcher
        // error image.
        ArrayList<String> coverList = imageCoverMap.get(idList.get(position));
        Glide.with(activity).load(coverList == null || coverList.isEmpty() ? null : coverList.get(0))
                .apply(RequestOptions.centerCropTransform().error(R.mipmap.ic_launcher))
                .into(img);

        final ImageView btnSave = (ImageView) view.findViewById(R.id.btnSave);
        // A value of "0" hides the save button; any other value shows it.
        btnSave.setVisibility(appPreference.getIsVolunteer().equals("0") ? View.GONE : View.VISIBLE);
        // save_02 marks a saved item and save_01 an unsaved one. It is set on every bind because a
        // recycled row may carry another item's icon.
        btnSave.setImageResource(favoriteStatusList.get(position) ? R.mipmap.save_02 : R.mipmap.save_01);
        // Each bind replaces the listener, so a recycled row's button always acts on the position
        // this bind captured.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status and the icon change before any reply, and neither request's reply
                // sets them back.
                boolean isFavorite = !favoriteStatusList.get(position);
                favoriteStatusList.set(position, isFavorite);
                btnSave.setImageResource(isFavorite ? R.mipmap.save_02 : R.mipmap.save_01);
                if (isFavorite) {
                    connectAddFavorite(position);
                } else {
                    connectDeleteFavorite(position);
                }
            }
        });
        return view;
    }

    private void connectAddFavorite(final int position) {
        AddFavoriteAPI addFavoriteAPI = new AddFavoriteAPI();
        addFavoriteAPI.setMemberID(appPreference.getUserID());
        addFavoriteAPI.setToken(appPreference.getTokenLogin());
        addFavoriteAPI.setNewsID(idList.get(position));
        addFavoriteAPI.setNewsTitle(nameList.get(position));
        addFavoriteAPI.setNewsCreateDateTime(createDateTimeList.get(position));
        addFavoriteAPI.setListener(new AddFavoriteAPI.AddFavoriteAPIListener() {
            @Override
            public void onAddFavoriteAPIPreExecuteConcluded() {
            }

            @Override
            public void onAddFavoriteAPIPostExecuteConcluded(String result) {
                try {
                    // The reply is read as {"data":{"id":...}}, and the id is kept so a later
                    // un-save can name this favorite. An empty or malformed reply, as after a
                    // failed request, only logs and leaves the old id in place.
                    favoriteIDList.set(position, new JSONObject(result).getJSONObject("data").getString("id"));
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.toString());
                }
            }
        });
        addFavoriteAPI.execute("");
    }

    private void connectDeleteFavorite(int position) {
        DeleteFavoriteAPI deleteFavoriteAPI = new DeleteFavoriteAPI();
        deleteFavoriteAPI.setMemberID(appPreference.getUserID());
        deleteFavoriteAPI.setToken(appPreference.getTokenLogin());
        // Sends whatever id is stored at this index when tapped: the caller's own id, or one
        // written back by an add that has already finished.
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

    private static CharSequence fromHtml(String html) {
        // API 24 and up need an explicit mode; legacy mode gives the same block spacing as the
        // one-argument overload on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
