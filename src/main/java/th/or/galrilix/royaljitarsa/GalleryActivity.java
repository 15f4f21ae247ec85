/*
 * Marks the gallery as opened, then passes the post's image URLs to a grid fragment in
 * R.id.frame_layout, which owns the grid and its taps.
 */
package th.or.galrilix.royaljitarsa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.fragment.FragmentGridView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

/**
 * A post's images (extra "imageList", which may be missing) in a full-screen grid; a tap opens the
 * image pager. It marks the gallery as opened, so the feed keeps its rows when the user returns.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        // Written on every onCreate, including one after a rotation, before any fragment work.
        new AppPreference(this).setIsOpenGallery(true);

        // On recreation the fragment manager restores the grid itself, so replacing it here would
        // build it a second time.
        if (savedInstanceState == null) {
            // With no extras an empty bundle is used, and a missing list becomes an empty one, so
            // the fragment always receives a non-null "imageList".
            Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            if (bundle.getStringArrayList("imageList") == null) {
                bundle.putStringArrayList("imageList", new ArrayList<String>());
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, FragmentGridView.newInstance(bundle)).commit();
        }
    }
}
