/*
 * Gives a ListView its join-history rows. Each row binds a date and a project name taken from the
 * same index of two lists that the caller sets. The adapter keeps the caller's own list objects,
 * so edits to them show after the caller notifies the list.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;

/**
 * Join history rows: a date and a project name from two parallel lists; projectList sets the
 * count. The caller may hand in new lists at any time.
 */
public class FragmentMeHistoryListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> dateList = null;
    private ArrayList<String> projectList = null;

    public FragmentMeHistoryListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    public void setDateList(ArrayList<String> dateList) {
        this.dateList = dateList;
    }

    public void setProjectList(ArrayList<String> projectList) {
        this.projectList = projectList;
    }

    @Override
    public int getCount() {
        // With projectList unset this throws, so set it before attaching the adapter; dateList
        // must have at least as many entries.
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
        // A recycled row has both texts overwritten, so no earlier date or name survives reuse.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.fragment_me_history_list_item, parent, false);
        ((TextView) view.findViewById(R.id.txtDate)).setText(dateList.get(position));
        ((TextView) view.findViewById(R.id.txtProject)).setText(projectList.get(position));
        return view;
    }
}
