/*
 * Inflates the fragment_post layout and returns it, with no arguments, state, listeners or network
 * calls; the static factory only constructs it.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import th.or.galrilix.royaljitarsa.R;

public class FragmentPost extends Fragment {

    public static FragmentPost newInstance() {
        FragmentPost fragmentPost = new FragmentPost();
        return fragmentPost;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post, container, false);

        return rootView;
    }
}
