/*
 * Shows a list of image addresses from the fragment arguments as a grid, and opens a detail view
 * when a cell is tapped. onCreateView inflates the layout, then runs four steps in order: read the
 * list, find the views, hand the list to the adapter, and attach the click listener. The tapped
 * position and the whole list are passed on, so the detail view starts at that image and can move
 * through the rest. The grid stays on the back stack, so Back returns to it.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.ImageAdapter;

public class FragmentGridView extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private ProgressBar progressBar;
    private GridView gridView;
    private ImageAdapter adapter;

    private ArrayList<String> imageList;

    public FragmentGridView() {
    }

    public static FragmentGridView newInstance() {
        return new FragmentGridView();
    }

    /**
     * Stores the bundle as the fragment's arguments, and initValue reads its "imageList" entry
     * when the view is created.
     */
    public static FragmentGridView newInstance(Bundle bundle) {
        FragmentGridView fragment = new FragmentGridView();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid_view, container, false);

        initValue();
        initUI(rootView);
        setUI();
        setListener();

        return rootView;
    }

    private void initValue() {
        // Arguments must hold a string list under "imageList", as passed to newInstance(Bundle).
        // The no-arg factory sets no arguments, and the grid is then empty.
        imageList = getArguments() == null ? new ArrayList<String>() : getArguments().getStringArrayList("imageList");
    }

    private void initUI(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        gridView = (GridView) rootView.findViewById(R.id.gridView);

        adapter = new ImageAdapter(getActivity());
    }

    /**
     * The adapter gets the list before it is attached to the grid, so the first layout already has
     * the images.
     */
    private void setUI() {
        adapter.setImageList(imageList);
        gridView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes imageList, because the adapter was given that same list;
                // tapping cell 3 opens the fourth image. Images reached from this grid are marked
                // not downloadable.
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putStringArrayList("imageList", imageList);
                bundle.putBoolean("downloadable", false);

                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_layout, FragmentImageImpressionDetail.newInstance(bundle));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
    }
}
