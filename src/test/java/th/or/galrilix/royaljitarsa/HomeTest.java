/*
 * Checks Home's first screens without logging in: the guest feed, the gallery a card opens, and
 * two fragments built by their no-argument factories. Those fragments are committed straight into
 * R.id.frame_layout, not opened by a tap. Each test builds its own Home, so none depends on
 * another's state.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.fragment.FragmentGridView;
import th.or.galrilix.royaljitarsa.fragment.FragmentSettingSeePostByID;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** A guest's first screen is the feed of the seed projects. */
    @Test
    public void guestSeesSeedProjects() throws Exception {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();

        // The texts of the whole decor view are searched, so the project title may sit anywhere on
        // screen. A guest has "0" as the volunteer flag in AppPreference.
        waitUntil("the seed projects", () -> texts(home.getWindow().getDecorView()).contains("ปลูกป่าชายเลน"));
        assertEquals("0", new AppPreference(home).getIsVolunteer());
    }

    /** A tap on a card's pictures opens the gallery with that card's images. */
    @Test
    public void galleryShowsAPostsImages() throws Exception {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        final RecyclerView listView = home.findViewById(R.id.listView);
        // The RecyclerView has children only after the feed's answer has arrived and a layout pass
        // has run.
        waitUntil("the first card", () -> listView.getChildCount() > 0);

        // A click on the card's viewPager starts GalleryActivity and passes the card's image list
        // in the "imageList" extra.
        listView.getChildAt(0).findViewById(R.id.viewPager).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> imageList = intent.getStringArrayListExtra("imageList");
        assertFalse(imageList.isEmpty());

        // The gallery is built from the very intent Home started, so it reads the same list.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final GridView gridView = gallery.findViewById(R.id.gridView);
        // One grid cell per entry of the list.
        waitUntil("the gallery's images", () -> gridView.getChildCount() == imageList.size());
        // Opening the gallery sets this AppPreference flag.
        assertTrue(new AppPreference(gallery).getIsOpenGallery());
    }

    /** Screens made by their factories without arguments open with nothing chosen. */
    @Test
    public void screensMadeWithoutArgumentsOpen() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // commitNow runs the replace at once, so the next line finds the fragment's views without
        // idling the looper.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, FragmentGridView.newInstance()).commitNow();
        // With no arguments, the grid has no items.
        assertEquals(0, ((GridView) home.findViewById(R.id.gridView)).getAdapter().getCount());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, FragmentSettingSeePostByID.newInstance()).commitNow();
        ImageView onlyMe = home.findViewById(R.id.btnOnlyMe);
        // The check icon is compared by its resource id, which the drawable's shadow recorded when
        // it was made.
        assertEquals(R.mipmap.ic_check_01, shadowOf(onlyMe.getDrawable()).getCreatedFromResId());
    }
}
