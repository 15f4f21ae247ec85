/*
 * Shows one row per search result with a round avatar, a name and a status button whose label and
 * click action depend on the relationship code at that position. The caller fills four parallel
 * lists through the setters before the adapter is attached. getCount takes its size from the image
 * list, so the name, id and status lists must hold at least as many entries. Tapping the button
 * sends an add or accept request built from the member ID, login token and email stored in
 * AppPreference, and a successful add response relabels the same button in place.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.AcceptFriendAPI;
import th.or.galrilix.royaljitarsa.connection.AddFriendAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentSearchFriendListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so it is shared by all instances and replaced on each constructor call; every
     * adapter inflates with the inflater of whichever activity was constructed last.
     */
    private static LayoutInflater inflater = null;
    Typeface tf;
    /**
     * The four lists are parallel and indexed by row position; the setters store the caller's list
     * references, so later changes to those lists show up at the next getView.
     */
    private ArrayList<String> imageList = null;
    private ArrayList<String> nameList = null;
    private ArrayList<String> idList = null;
    private ArrayList<Integer> statusList = null;
    private Utils utils;
    private AppPreference appPreference;

    public FragmentSearchFriendListAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        utils = new Utils(activity);
        appPreference = new AppPreference(activity);
    }

    public void setImageList(ArrayList<String> imageNameList) {
        imageList = imageNameList;
    }

    public void setNameList(ArrayList<String> nameS) {
        nameList = nameS;
    }

    public void setIdList(ArrayList<String> ids) {
        idList = ids;
    }

    public void setStatusList(ArrayList<Integer> status) {
        statusList = status;
    }

    @Override
    public int getCount() {
        // Row count comes from the image list alone, so setImageList must have been called before
        // the list view asks for the count.
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a row object, so getItem(2) yields the Integer
        // 2.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated on every call and convertView is not reused, so each holder is
        // built from scratch and never stored with setTag.
        vi = inflater.inflate(R.layout.fragment_search_friend_list_item, null);

        holder.img = (ImageView) vi.findViewById(R.id.img);
        holder.txtName = (TextView) vi.findViewById(R.id.txtName);
        holder.btnStatus = (TextView) vi.findViewById(R.id.btnStatus);
        holder.btnReject = (TextView) vi.findViewById(R.id.btnReject);

        holder.txtName.setText(nameList.get(position));

        // The launcher icon is used both as placeholder and on error, so a missing or failing URL
        // still shows a round default avatar.
        Glide.with(activity)
                .load(imageList.get(position))
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(holder.img);

        // 1: can add, 2: request sent, 3: waiting for my acceptance
        if (statusList.get(position) == 1) {
            // Only this case sends an add request; the button is passed along so the callback can
            // relabel this row once the server answers.
            holder.btnStatus.setText(activity.getText(R.string.fragment_search_friend_btn_status_1));
            holder.btnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectAddFriendAPI(idList.get(position), holder.btnStatus);
                }
            });
            holder.btnReject.setVisibility(View.GONE);
        } else if (statusList.get(position) == 2) {
            // No click listener is set here, so the request-sent label only shows state.
            holder.btnStatus.setText(activity.getText(R.string.fragment_search_friend_btn_status_2));
            holder.btnReject.setVisibility(View.GONE);
        } else if (statusList.get(position) == 3) {
            // The button runs the accept call, but that call's callback ignores the response, so
            // the label does not change after accepting.
            holder.btnStatus.setText(activity.getText(R.string.fragment_search_friend_btn_status_3));
            holder.btnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectAcceptFriendAPI(idList.get(position));
                }
            });
            holder.btnReject.setVisibility(View.GONE);
            holder.btnReject.setText(activity.getText(R.string.fragment_search_friend_btn_status_3_reject));
            holder.btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            // Any other code, such as 0 or 4, hides both buttons and leaves only the avatar and
            // name.
            holder.btnStatus.setVisibility(View.GONE);
            holder.btnReject.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Fills an AddFriendAPI request with the logged-in user's stored credentials plus the target
     * id, then runs it; only the post-execute callback acts on the result.
     */
    private void connectAddFriendAPI(String id, TextView btnStatus) {
        AddFriendAPI addFriendAPI = new AddFriendAPI();
        addFriendAPI.setMemberID(appPreference.getUserID());
        addFriendAPI.setToken(appPreference.getTokenLogin());
        addFriendAPI.setEmail(appPreference.getEmail());
        addFriendAPI.setFriendID(id);

        addFriendAPI.setListener(new AddFriendAPI.AddFriendAPIListener() {
            @Override
            public void onAddFriendAPIPreExecuteConcluded() {
            }

            @Override
            public void onAddFriendAPIPostExecuteConcluded(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);

                    // optInt returns 0 when "status" is missing or not numeric, so such a body
                    // leaves the button unchanged; text that is not JSON throws and lands in the
                    // catch.
                    int status = jsonObj.optInt("status");

                    // On 200 the label switches to the request-sent text and the button is
                    // disabled, so a second tap cannot send another request.
                    if (status == 200) {
                        btnStatus.setText(activity.getText(R.string.fragment_search_friend_btn_status_2));
                        btnStatus.setClickable(false);
                        btnStatus.setEnabled(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        addFriendAPI.execute("");
    }

    /**
     * Same request setup as the add call but with AcceptFriendAPI; both of its callbacks are
     * empty, so no UI change follows.
     */
    private void connectAcceptFriendAPI(String id) {

        AcceptFriendAPI acceptFriendAPI = new AcceptFriendAPI();
        acceptFriendAPI.setMemberID(appPreference.getUserID());
        acceptFriendAPI.setToken(appPreference.getTokenLogin());
        acceptFriendAPI.setEmail(appPreference.getEmail());
        acceptFriendAPI.setFriendID(id);

        acceptFriendAPI.setListener(new AcceptFriendAPI.AcceptFriendAPIListener() {
            @Override
            public void onAcceptFriendAPIPreExecuteConcluded() {

            }

            @Override
            public void onAcceptFriendAPIPostExecuteConcluded(String result) {

            }
        });

        acceptFriendAPI.execute("");
    }

    /**
     * Holds one row's views; margin is not read anywhere in this adapter.
     */
    public static class ViewHolder {
        public TextView txtName;
        public ImageView img;
        public TextView btnStatus;
        public TextView btnReject;
        public int margin = 0;
    }
}
