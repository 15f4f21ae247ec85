/*
 * Shows a static how-to-play screen: newInstance creates the fragment and onCreateView inflates
 * the how_to_play layout without attaching it to the container, with no state or listeners.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import th.or.galrilix.royaljitarsa.R;

public class FragmentHowToPlay extends Fragment {

    public static FragmentHowToPlay newInstance() {
        FragmentHowToPlay fragment = new FragmentHowToPlay();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.how_to_play, container, false);
    }
}
