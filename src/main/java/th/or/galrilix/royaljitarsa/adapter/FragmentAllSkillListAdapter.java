/*
 * Shows one row per entry of two parallel lists from the caller, skill names and match flags. The
 * lists are kept by reference, so flags the caller changes appear after notifyDataSetChanged.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;

/**
 * Skill rows: a name and a check mark that follows isMatchList at the same index. The caller flips
 * the flags and then notifies.
 */
public class FragmentAllSkillListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> skillNameList = null;
    private ArrayList<Boolean> isMatchList = null;

    public FragmentAllSkillListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    public void setSkillNameList(ArrayList<String> skillNameList) {
        this.skillNameList = skillNameList;
    }

    public void setIsMatchList(ArrayList<Boolean> isMatchList) {
        this.isMatchList = isMatchList;
    }

    @Override
    public int getCount() {
        // The count follows the names, so isMatchList needs an entry for every name.
        return skillNameList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the name; the name is found at
        // skillNameList.get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A true flag shows ic_check_01 and a false one ic_check_02; a null flag at that index
        // throws when it is unboxed.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.fragment_all_skill_list_item, parent, false);
        ((TextView) view.findViewById(R.id.txtName)).setText(skillNameList.get(position));
        ((ImageView) view.findViewById(R.id.imgCheck)).setImageResource(
                isMatchList.get(position) ? R.mipmap.ic_check_01 : R.mipmap.ic_check_02);
        return view;
    }
}
