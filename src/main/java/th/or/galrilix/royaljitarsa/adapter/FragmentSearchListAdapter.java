/*
 * Reuses the saved-items row binding for search results; its one setter sends the description list
 * to the second text line.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Search results: a saved-item row whose second line is the project's short description.
 */
public class FragmentSearchListAdapter extends FragmentSaveListAdapter {

    public FragmentSearchListAdapter(Activity activity) {
        super(activity);
    }

    public void setDescList(ArrayList<String> descList) {
        setNameList(descList);
    }
}
