/*
 * Holds two parallel lists set by the caller: names give the row count and text, and ids are
 * returned by getItem, so a spinner's selected item is the province id. Both must be set before
 * the adapter is attached.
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
 * Spinner rows of province names, with an optional drop-down arrow. The item is the province id at
 * the same index.
 */
public class ArrayListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> provinceNameList = null;
    private ArrayList<String> provinceIDList = null;
    private boolean visibleImgArrowDown = false;

    public ArrayListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    public void setProvinceNameList(ArrayList<String> provinceNameList) {
        this.provinceNameList = provinceNameList;
    }

    public void setProvinceIDList(ArrayList<String> provinceIDList) {
        this.provinceIDList = provinceIDList;
    }

    public void setVisibleImgArrowDown(boolean visibleImgArrowDown) {
        this.visibleImgArrowDown = visibleImgArrowDown;
    }

    @Override
    public int getCount() {
        // Reads the name list directly, so setProvinceNameList must be called first.
        return provinceNameList.size();
    }

    @Override
    public Object getItem(int position) {
        // The id list must be at least as long as the name list; for example, names [A, B] with
        // ids [10] throws at position 1.
        return provinceIDList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. The arrow's visibility is set on every call
        // because a recycled row keeps the state from its last use.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.array_list_item, parent, false);
        ((TextView) view.findViewById(R.id.txtName)).setText(provinceNameList.get(position));
        view.findViewById(R.id.imgArrowDown).setVisibility(visibleImgArrowDown ? View.VISIBLE : View.GONE);
        return view;
    }
}
