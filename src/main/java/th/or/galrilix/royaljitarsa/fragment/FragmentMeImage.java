/*
 * Fetches the storage images of the member whose id arrives as the "ownerID" argument and shows
 * them in a child FragmentGridView once the reply comes. onCreateView inflates the layout, reads
 * the argument and starts the request at once. The MyStorageAPI listener shows the progress bar
 * before the call and hides it after. The reply's "source" values become a list of strings that
 * reaches the grid through a Bundle under "imageList". Each reply replaces whatever sits in
 * R.id.layoutImage, so every load swaps in a fresh grid.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.connection.MyStorageAPI;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * All storage images of the member ownerID. Once loaded they are shown by a FragmentGridView
 * inside this screen, whose tap opens the image full screen. "canCreateAlbum" is not read: the
 * server offers no album or upload call.
 */
public class FragmentMeImage extends Fragment {

    /**
     * Tag for debug logs: the runtime class's simple name.
     */
    private String TAG = getClass().getSimpleName();

    private AppPreference appPreference;
    private MyStorageAPI myStorageAPI;
    private ProgressBar progressBar;
    private String ownerID = "";

    public FragmentMeImage() {
        // Required empty public constructor
    }

    public static FragmentMeImage newInstance(Bundle bundle) {
        FragmentMeImage fragment = new FragmentMeImage();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_image, container, false);
        appPreference = new AppPreference(getActivity());
        // getArguments() is null when the fragment was built without a bundle, and this line then
        // throws; newInstance is the way to supply one.
        ownerID = getArguments().getString("ownerID");
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        connectMyStorageAPI();
        return view;
    }

    private void connectMyStorageAPI() {
        myStorageAPI = new MyStorageAPI();
        // The request is made as the logged-in user, with id and token from AppPreference.
        // setStorageID chooses whose images are listed, so ownerID may be another member.
        myStorageAPI.setMemberID(appPreference.getUserID());
        myStorageAPI.setToken(appPreference.getTokenLogin());
        myStorageAPI.setStorageID(ownerID);
        myStorageAPI.setListener(new MyStorageAPI.MyStorageAPIListener() {
            @Override
            public void onMyStorageAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyStorageAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                // A reply that is not JSON, or has no "data" array, still reaches the grid as an
                // empty list. An entry that is not an object throws inside the loop, and the
                // images read before it are kept.
                ArrayList<String> imageList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONObject(result).optJSONArray("data");
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        imageList.add(jsonArray.optJSONObject(i).optString("source"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception: " + e.toString());
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("imageList", imageList);
                // The child fragment manager ties the grid to this fragment's lifecycle. The
                // isAdded check above keeps this from running once the fragment is detached.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.layoutImage, FragmentGridView.newInstance(bundle))
                        .commit();
            }
        });
        myStorageAPI.execute("");
    }
}
