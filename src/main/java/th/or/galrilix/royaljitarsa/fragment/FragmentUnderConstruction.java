/*
 * Shows a fixed placeholder screen inflated from fragment_under_construction. It keeps the same
 * four-step onCreateView sequence as the other fragments, but every step is empty, so no state is
 * read and no listener is set.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import th.or.galrilix.royaljitarsa.R;

public class FragmentUnderConstruction extends Fragment {

    private String TAG = getClass().getSimpleName();

    public FragmentUnderConstruction() {
    }

    /**
     * Takes no Bundle, because the screen reads no arguments.
     */
    public static FragmentUnderConstruction newInstance() {
        return new FragmentUnderConstruction();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_under_construction, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        return view;
    }

    private void initValue() {

    }

    private void initUI(View rootView) {

    }

    private void setUI() {

    }

    private void setListener() {

    }
}
