/*
 * Shows join-history entries in a ListView from parallel name, project and date lists. getView
 * inflates a fresh row on each call, fills the three text fields for the given position and hides
 * the image and project views, so only the name and date show.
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
import android.widget.RelativeLayout;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.Utils;

/**
 * The project and date lists must be at least as long as nameList, since getCount uses its size
 * and getView reads all three at each position.
 */
public class FragmentJoinHistoryListAdapter extends BaseAdapter {

    Typeface tf;


    /**
     * Static, so each new adapter overwrites it with its own activity's inflater.
     */
    private static LayoutInflater inflater = null;

    private ArrayList<String> nameList = null;
    private ArrayList<String> projectList = null;
    private ArrayList<String> dateList = null;
    private ArrayList<String> imageList = null;

    private Activity activity;
    private Utils utils;

    public FragmentJoinHistoryListAdapter(Activity a) {
        this.activity = a;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.utils = new Utils(a);
    }

    public void setNameList(ArrayList<String> nameList) {
        this.nameList = nameList;
    }

    public void setProjectList(ArrayList<String> projectList) {
        this.projectList = projectList;
    }

    public void setDateList(ArrayList<String> dateList) {
        this.dateList = dateList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public static class ViewHolder {
        public RelativeLayout layout;
        public ImageView img;
        public SukhumvitTextView txtName, txtProject, txtDate;
        public int margin = 0;
    }

    @Override
    public int getCount() {
        return this.nameList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the entry's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused and the holder is not
        // stored as a tag, so each call repeats the view lookups.
        View view = this.inflater.inflate(R.layout.fragment_save_list_item, null);
        final ViewHolder holder = new ViewHolder();

        holder.img = (ImageView) view.findViewById(R.id.img);
        holder.txtName = (SukhumvitTextView) view.findViewById(R.id.txtName);
        holder.txtProject = (SukhumvitTextView) view.findViewById(R.id.txtProject);
        holder.txtDate = (SukhumvitTextView) view.findViewById(R.id.txtDate);

        // The project text is still set below, but it stays hidden.
        holder.img.setVisibility(View.GONE);
        holder.txtProject.setVisibility(View.GONE);

        holder.txtName.setText(nameList.get(position));
        holder.txtProject.setText(projectList.get(position));
        holder.txtDate.setText(dateList.get(position));

        return view;
    }


}
