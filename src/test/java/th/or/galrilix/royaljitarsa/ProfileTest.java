package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.or.galrilix.royaljitarsa.fragment.FragmentAllSkill;
import th.or.galrilix.royaljitarsa.fragment.FragmentFriendHistory;
import th.or.galrilix.royaljitarsa.fragment.FragmentImageImpressionDetail;
import th.or.galrilix.royaljitarsa.fragment.FragmentJoinHistory;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeFriendAddFriend;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeHistory;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeImage;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeMyStorage;
import th.or.galrilix.royaljitarsa.fragment.FragmentSearchFriend;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile, friend, skill and storage jobs from Home, logged in as seed members: somchai (1) is
 * friends with somying (2) and prasert (3), and malee (4) has asked him; somying knows only him.
 */
public class ProfileTest extends AppTestBase {

    private Home home;

    /** A guest taps "me", is sent to Login03, logs in there, and opens "me" in the new Home. */
    private Fragment openMe(String email, String password) throws Exception {
        Home guest = Robolectric.buildActivity(Home.class).setup().get();
        guest.findViewById(R.id.btnMe).performClick();
        Intent intent = shadowOf(guest).getNextStartedActivity();
        assertEquals(Login03.class.getName(), intent.getComponent().getClassName());
        Login03 login = Robolectric.buildActivity(Login03.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the log-in", login::isFinishing);
        home = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.btnMe).performClick();
        return shown();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Taps a view of the shown screen and returns the screen shown then. */
    private Fragment tap(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        return shown();
    }

    /** The titles of the posts a profile shows, in order. */
    private static List<String> posts(View profile) {
        ViewGroup layout = profile.findViewById(R.id.layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            titles.add(((TextView) layout.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return titles;
    }

    private static int count(View screen, int listId) {
        return ((android.widget.AdapterView<?>) screen.findViewById(listId)).getAdapter().getCount();
    }

    private static boolean shows(View screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myProfileShowsEverySectionAndTheNextPageOfPosts() throws Exception {
        for (int i = 1; i <= 10; i++) {
            server.state().post("1", "โพสต์ใหม่ " + i);
        }
        View me = openMe("somchai@example.com", "somchai1234").getView();
        waitUntil("the first page", () -> posts(me).size() == 10);
        List<String> texts = texts(me);
        assertEquals(Arrays.asList("สมชาย ใจดี", "กรุงเทพมหานคร"), texts.subList(0, 2));
        assertTrue(shows(me, R.id.imgRating2) && !shows(me, R.id.imgRating3));
        assertTrue(texts.containsAll(Arrays.asList("ปฐมพยาบาล", "ก่อสร้างและซ่อมแซม", "สมหญิง รักดี", "ประเสริฐ มั่นคง",
                "ซ่อมแซมโรงเรียน", "บริจาคโลหิต", "ปลูกป่าชายเลน")));
        assertEquals(3, count(me, R.id.gridMyStorage));

        ScrollView scrollView = me.findViewById(R.id.scrollView);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
        // The frame after a scroll tells the tree's scroll listeners; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitUntil("the second page", () -> posts(me).size() == 13);
        assertEquals(Arrays.asList("วันนี้ไปปลูกป่ามา สนุกมาก", "ขอบคุณเพื่อนๆ ที่มาช่วยกัน", "บันทึกส่วนตัว: เตรียมของไปค่าย"),
                posts(me).subList(10, 13));
    }

    @Test
    public void joinHistoryListsTheJoinsWithThaiDates() throws Exception {
        Fragment me = openMe("somchai@example.com", "somchai1234");
        FragmentJoinHistory history = (FragmentJoinHistory) tap(me, R.id.txtHistoryMore);
        ListView listView = history.getView().findViewById(R.id.listView);
        waitUntil("the joins", () -> listView.getChildCount() == 3);
        // The oldest, project 1, was joined 40 days ago: its date in Thai, in the Buddhist era.
        LocalDate joined = LocalDateTime.now().minusDays(40).toLocalDate();
        String month = home.getResources().getStringArray(R.array.month_th)[joined.getMonthValue() - 1];
        assertEquals(Arrays.asList(String.format("%02d %s %d", joined.getDayOfMonth(), month, joined.getYear() + 543), "ปลูกป่าชายเลน"),
                texts(listView.getChildAt(2)));
    }
}
