/*
 * Checks that a guest who taps a seed project's description button in Home's feed gets
 * FragmentAnnouncementDetail, which shows one view per detail item and opens the video item
 * through an ACTION_VIEW intent.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import th.or.galrilix.royaljitarsa.fragment.FragmentAnnouncementDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailScreenTest extends AppTestBase {

    /** A guest opens a seed project from the feed: one block per detail item, text, image and video link. */
    @Test
    public void detailOpensFromTheFeedWithItsBlocks() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView listView = home.findViewById(R.id.listView);
        // The feed arrives asynchronously, so the rows are searched only once some row shows the
        // title.
        waitUntil("the seed projects", () -> texts(listView).contains("ปลูกป่าชายเลน"));
        // Only the children the RecyclerView has laid out are scanned, and every one showing the
        // title gets the click.
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (texts(listView.getChildAt(i)).contains("ปลูกป่าชายเลน")) {
                listView.getChildAt(i).findViewById(R.id.btnDescription).performClick();
            }
        }
        // Idling lets the fragment transaction posted by the click commit before the fragment
        // manager is asked.
        shadowOf(Looper.getMainLooper()).idle();

        FragmentAnnouncementDetail detail = (FragmentAnnouncementDetail) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        assertTrue(texts(detail.getView()).contains("ปลูกป่าชายเลน"));
        LinearLayout layoutDetail = detail.getView().findViewById(R.id.layoutDetail);
        // Three blocks in detail order; the texts list has two entries because the ImageView
        // carries no text.
        assertEquals(3, layoutDetail.getChildCount());
        assertTrue(layoutDetail.getChildAt(1) instanceof ImageView);
        String video = "https://www.youtube.com/watch?v=M7lc1UVf-VE";
        assertEquals(Arrays.asList("พบกันเวลา 08:00 น. เตรียมหมวกและรองเท้าบูท", video), texts(layoutDetail));
        // A guest can neither like nor save.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.layoutLike).getVisibility());

        // The video block starts an activity, so the intent is read from Home's shadow.
        layoutDetail.getChildAt(2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(video, intent.getDataString());
    }
}
