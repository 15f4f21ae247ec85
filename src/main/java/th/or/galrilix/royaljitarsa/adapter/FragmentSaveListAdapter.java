/*
 * Each row binds three texts and, when the optional image list holds a non-empty URL, a Glide
 * thumbnail. Otherwise the image view is set to GONE, so it takes no space in the row. The adapter
 * keeps the caller's own lists, so the caller edits them and notifies the list to refresh.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;

/**
 * Rows of a title (projectList), a line under it (nameList) and a date, with a thumbnail when an
 * image list is set. The lists are the caller's own and run in parallel; projectList sets the
 * count. Saved items and notifications use it.
 */
public class FragmentSaveListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ListView listView;
    private ArrayList<String> imageList = null;
    private ArrayList<String> nameList = null;
    private ArrayList<String> projectList = null;
    private ArrayList<String> dateList = null;

    public FragmentSaveListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * The list showing these rows; kept for the caller, the rows need nothing from it.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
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

    @Override
    public int getCount() {
        return projectList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All three texts are rewritten on every bind, so recycled rows keep no old text; nameList
        // and dateList need at least projectList's count.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.fragment_save_list_item, parent, false);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        ((TextView) view.findViewById(R.id.txtName)).setText(nameList.get(position));
        ((TextView) view.findViewById(R.id.txtProject)).setText(projectList.get(position));
        ((TextView) view.findViewById(R.id.txtDate)).setText(dateList.get(position));

        // With no image list every row hides its image. With a list, an empty string does the
        // same: ["u1", ""] shows a thumbnail on row 0 and none on row 1. Entries must be non-null.
        if (imageList == null || imageList.get(position).length() == 0) {
            img.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled row may arrive hidden.
            img.setVisibility(View.VISIBLE);
            // ic_launcher shows while loading and stays if the load fails.
            Glide.with(activity).load(imageList.get(position))
                    .apply(RequestOptions.centerCropTransform()
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher))
                    .into(img);
        }
        return view;
    }
}
