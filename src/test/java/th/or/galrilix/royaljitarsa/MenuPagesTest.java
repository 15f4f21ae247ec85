/*
 * Opens screens from Home's menu rows and reads back their widgets. open builds a fresh Home on
 * every call, clicks a row, and idles the main looper so the fragment transaction runs. It then
 * returns the view placed in frame_layout. Because each call starts a new Home, a second open
 * works as a restart: the settings test shows that the choices outlast the activity that made
 * them.
 */
package th.or.galrilix.royaljitarsa;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import th.or.galrilix.royaljitarsa.customview.SwitchButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings and the help pages of Home's menu. */
public class MenuPagesTest extends AppTestBase {

    /** Starts Home and opens a menu row's screen; returns its view. */
    private static View open(int menu) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    private static int icon(View view, int id) {
        // Compares icons by the resource they were created from, read through Robolectric's
        // drawable shadow, instead of comparing drawable objects.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean checked(View view, int id) {
        return ((SwitchButton) view.findViewById(id)).isChecked();
    }

    @Test
    public void settingsKeepTheirChoicesAcrossARestart() {
        View seePost = open(R.id.btnSettingSeePost);
        assertEquals(R.mipmap.ic_check_01, icon(seePost, R.id.btnOnlyMe));
        // Choosing me-and-friends must move the tick and, as checked after the reopen, turn the
        // friend switch on and the all switch off.
        seePost.findViewById(R.id.layoutMeAndFriend).performClick();
        View share = open(R.id.btnSettingShare);
        assertTrue(checked(share, R.id.switchFacebook));
        // The Facebook switch starts on, so one click turns it off; the Twitter switch is left
        // alone and must still read on afterwards.
        share.findViewById(R.id.switchFacebook).performClick();

        seePost = open(R.id.btnSettingSeePost);
        assertEquals(R.mipmap.ic_check_01, icon(seePost, R.id.btnMeAndFriend));
        assertTrue(checked(seePost, R.id.switchFriend));
        assertFalse(checked(seePost, R.id.switchAll));
        share = open(R.id.btnSettingShare);
        assertFalse(checked(share, R.id.switchFacebook));
        assertTrue(checked(share, R.id.switchTwitter));
    }

    @Test
    public void helpAndPlaceholderPagesShowTheirLayouts() {
        // Each page must show exactly one text, so a page with an extra label or a wrong layout
        // fails the list comparison.
        assertEquals(Arrays.asList("วิธีใช้งาน: ดูโพสต์ กดถูกใจ แสดงความคิดเห็น และบันทึกกิจกรรมจิตอาสาที่สนใจ"), texts(open(R.id.btnHowToPlay)));
        assertEquals(Arrays.asList("โพสต์"), texts(open(R.id.btnPost)));
        assertEquals(Arrays.asList("อยู่ระหว่างการพัฒนา"), texts(open(R.id.btnUnderConstruction)));
    }
}
