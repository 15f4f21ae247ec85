/*
 * Tests Home's list screens as a guest and as seed members. It covers paging by pulls, the detail
 * screens the rows open, and replies that arrive after the user has moved on. Every helper reads
 * the home field, so each test first sets it by logIn or by building a guest Home. The h2000dp
 * qualifier makes the screen tall enough to lay out a page of up to eleven rows as children, which
 * open and titles count. Some tests change server.state() directly, through reflection where its
 * method is private, or save favourites through AddFavoriteAPI.
 */
package th.or.galrilix.royaljitarsa;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.or.galrilix.royaljitarsa.connection.AddFavoriteAPI;
import th.or.galrilix.royaljitarsa.fragment.FragmentAnnouncementDetail;
import th.or.galrilix.royaljitarsa.fragment.FragmentHowToPlay;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeMyStorage;
import th.or.galrilix.royaljitarsa.server.State;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screens of Home's menu: news, search, saved and notifications, each with the screen
 * its rows open. Seed member somchai (1) has a friend request from malee (4); somying (2) has
 * saved project 1.
 */
@Config(qualifiers = "h2000dp")
public class ListScreensTest extends AppTestBase {

    /**
     * The titles of the four seed news items, in the order the list shows them.
     */
    private static final List<String> NEWS = Arrays.asList("เปิดรับสมัครจิตอาสารุ่นใหม่", "สรุปผลกิจกรรมปลูกป่า",
            "อบรมปฐมพยาบาลเบื้องต้น", "ประกาศวันหยุดกิจกรรม");

    /**
     * Set by logIn or by a test's own build of Home.
     */
    private Home home;

    /** Logs the member in through Login03; Home starts again as the member. */
    private void logIn(String email, String password) throws Exception {
        Home guest = Robolectric.buildActivity(Home.class).setup().get();
        guest.findViewById(R.id.btnLogin).performClick();
        Login03 login = Robolectric.buildActivity(Login03.class, shadowOf(guest).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Waits for Login03 to finish, because the Home built next comes from the intent the login
        // started.
        waitUntil("the log-in", login::isFinishing);
        home = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Taps a menu row of Home and returns the list of the screen it shows, once it has rows. */
    private ListView open(int menu, int rows) throws Exception {
        home.findViewById(menu).performClick();
        ListView listView = shown().getView().findViewById(R.id.listView);
        // Waits for exactly rows children, so a list that settles at any other count never
        // satisfies the wait.
        waitUntil(rows + " rows", () -> listView.getChildCount() == rows);
        return listView;
    }

    private Fragment shown() {
        // Drains the main looper so fragment commits posted by a click have run before the frame
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Text textIndex of each row the list shows. */
    private static List<String> titles(ListView listView, int textIndex) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Row layouts differ in where the title sits: news rows have it at text 0, search and
            // saved rows at text 1.
            titles.add(texts(listView.getChildAt(i)).get(textIndex));
        }
        return titles;
    }

    private static int icon(View view) {
        // Icons are compared by the resource id the drawable's shadow recorded, not by pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Pulls the screen's SwipyRefreshLayout in a direction, as the finger does at an end of the list. */
    private void pull(SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayout layout = shown().getView().findViewById(R.id.swipeRefreshLayout);
        // The listener is read from the private field mListener by reflection. It is called with a
        // direction directly, so no touch gesture is simulated.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
    }

    /** Taps a menu row and returns the view of the screen it shows at once, before any reply. */
    private View tap(int menu) {
        home.findViewById(menu).performClick();
        // Only pending transactions run here and the main looper is not idled, so the view is
        // taken before any reply is handled.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    @Test
    public void newsRowSavedByAMemberOpensAsSaved() throws Exception {
        logIn("somchai@example.com", "somchai1234");
        ListView listView = open(R.id.btnNews, 4);
        assertEquals(NEWS, titles(listView, 0));
        View row = listView.getChildAt(1);
        // save_01 is the unsaved icon. The tap below saves row 1, and the row shows save_02 once
        // the list is opened again.
        assertEquals(R.mipmap.save_01, icon(row.findViewById(R.id.btnSave)));
        row.findViewById(R.id.btnSave).performClick();

        // The news opened again loads the member's favourites from the server first.
        listView = open(R.id.btnNews, 4);
        assertEquals(R.mipmap.save_02, icon(listView.getChildAt(1).findViewById(R.id.btnSave)));
        // The detail opened from a saved row shows save_02 too, so the saved state passes from the
        // list to the detail.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        FragmentAnnouncementDetail detail = (FragmentAnnouncementDetail) shown();
        assertTrue(texts(detail.getView()).containsAll(Arrays.asList("สรุปผลกิจกรรมปลูกป่า", "ขอบคุณอาสาทุกท่าน")));
        assertEquals(R.mipmap.save_02, icon(detail.getView().findViewById(R.id.btnSave)));
    }

    /** A save undone in the same list sends the favourite's id the server gave. */
    @Test
    public void newsRowSavedThenUnsavedLeavesNoFavourite() throws Exception {
        logIn("somchai@example.com", "somchai1234");
        View btnSave = open(R.id.btnNews, 4).getChildAt(1).findViewById(R.id.btnSave);
        btnSave.performClick();
        // The server holds one favourite for member 1 once the save's answer has arrived.
        waitUntil("the favourite", () -> server.state().favoriteNewsIds("1").size() == 1);
        // A moment later, as a user taps: the app has the answer by then.
        long later = System.currentTimeMillis() + 1000;
        waitUntil("a moment", () -> System.currentTimeMillis() > later);
        // The second tap undoes the save. The icon turns back to save_01 at once, and the removal
        // on the server uses the id from the save's answer.
        btnSave.performClick();
        assertEquals(R.mipmap.save_01, icon(btnSave));
        waitUntil("the favourite's removal", () -> server.state().favoriteNewsIds("1").isEmpty());
    }

    /** Seven news published after the first page (four rows) showed: the next page's row follows the shown rows. */
    @Test
    public void newsNextPageAfterAShortPageFollowsTheShownRows() throws Exception {
        home = Robolectric.buildActivity(Home.class).setup().get();
        ListView listView = open(R.id.btnNews, 4);
        // State.addTopic is private, so it is called by reflection.
        Method addTopic = State.class.getDeclaredMethod("addTopic", JsonObject.class);
        addTopic.setAccessible(true);
        for (int id = 201; id <= 207; id++) {
            // Each new item starts from server.state().topic(10) with a new id, title and
            // ago_hours. ago_hours runs from 401 for id 201 to 407 for id 207.
            JsonObject news = server.state().topic(10);
            news.addProperty("id", id);
            news.addProperty("title", "ข่าว " + id);
            news.addProperty("ago_hours", 200 + id);
            addTopic.invoke(server.state(), news);
        }
        // After the seven additions, a bottom pull fetches the next page. The list grows from four
        // rows to five, and the new row is item 207.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> listView.getChildCount() == 5);
        assertEquals("ข่าว 207", titles(listView, 0).get(4));
    }

    @Test
    public void guestReadsTheNewsWithoutSaving() throws Exception {
        home = Robolectric.buildActivity(Home.class).setup().get();
        ListView listView = open(R.id.btnNews, 4);
        assertEquals(NEWS, titles(listView, 0));
        // A guest gets no save button, neither on the rows nor on the detail.
        assertEquals(View.GONE, listView.getChildAt(0).findViewById(R.id.btnSave).getVisibility());

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        FragmentAnnouncementDetail detail = (FragmentAnnouncementDetail) shown();
        assertTrue(texts(detail.getView()).contains("เปิดรับสมัครจิตอาสารุ่นใหม่"));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void searchShowsTheMatchingProjectsAndOpensOne() throws Exception {
        home = Robolectric.buildActivity(Home.class).setup().get();
        ((EditText) home.findViewById(R.id.inputSearch)).setText("ปลูกป่า");
        ListView listView = open(R.id.btnSearch, 2);
        // The query was typed into Home's field before the menu tap, and two projects match it.
        assertEquals(Arrays.asList("ปลูกป่าชายเลน", "สรุปผลกิจกรรมปลูกป่า"), titles(listView, 1));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // The detail opens only after a reply, so the test waits for the fragment's type rather
        // than idling once.
        waitUntil("the project's detail", () -> shown() instanceof FragmentAnnouncementDetail);
        assertTrue(texts(shown().getView()).containsAll(Arrays.asList("ปลูกป่าชายเลน", "พบกันเวลา 08:00 น. เตรียมหมวกและรองเท้าบูท")));

        ((EditText) home.findViewById(R.id.inputSearch)).setText("ไม่มีโครงการนี้");
        home.findViewById(R.id.btnSearch).performClick();
        View progressBar = shown().getView().findViewById(R.id.progressBar);
        // A query with no matches still hides the progress bar and leaves the adapter empty, so an
        // empty answer ends the loading.
        waitUntil("the empty answer", () -> progressBar.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) shown().getView().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void savedListsTheMembersFavouritesAndOpensOneAsSaved() throws Exception {
        // The second seed member, who has saved project 1.
        logIn("somying@example.com", "somying1234");
        ListView listView = open(R.id.btnSave, 1);
        assertEquals(Arrays.asList("ปลูกป่าชายเลน"), titles(listView, 1));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        waitUntil("the saved item's detail", () -> shown() instanceof FragmentAnnouncementDetail);
        assertTrue(texts(shown().getView()).contains("ปลูกป่าชายเลน"));
        // Opened from the saved list, the detail shows the saved icon.
        assertEquals(R.mipmap.save_02, icon(shown().getView().findViewById(R.id.btnSave)));
    }

    /** Eleven favourites: a pull at the bottom adds the second page, a pull at the top reloads the first. */
    @Test
    public void savedPagesByPulling() throws Exception {
        logIn("somying@example.com", "somying1234");
        AppPreference preference = new AppPreference(home);
        // Ten more favourites are saved through the app's own AddFavoriteAPI: news ids 2 to 10,
        // and 101 for the eleventh. With the seed favourite that makes eleven.
        for (int id = 2; id <= 11; id++) {
            AddFavoriteAPI save = new AddFavoriteAPI();
            save.setMemberID(preference.getUserID());
            save.setToken(preference.getTokenLogin());
            save.setNewsID(id == 11 ? "101" : String.valueOf(id));
            save.setNewsTitle("");
            save.setNewsCreateDateTime("");
            save.execute("");
        }
        // The first page holds ten of the eleven favourites.
        ListView listView = open(R.id.btnSave, 10);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the second page", () -> listView.getChildCount() == 11);
        // A bottom pull adds the one remaining row. It is the seed favourite, titled at text 1,
        // and it comes last.
        assertEquals("ปลูกป่าชายเลน", titles(listView, 1).get(10));

        // A top pull replaces the list with the first page, dropping the second.
        pull(SwipyRefreshLayoutDirection.TOP);
        waitUntil("the first page again", () -> listView.getChildCount() == 10);

        // Back from an item opened after paging lists the first page again.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the second page", () -> listView.getChildCount() == 11);
        listView.performItemClick(listView.getChildAt(10), 10, 10);
        waitUntil("the item", () -> shown() instanceof FragmentAnnouncementDetail);
        // Back from a detail opened on the second page builds the saved screen again. It must list
        // ten rows, not the eleven shown before.
        home.onBackPressed();
        ListView again = shown().getView().findViewById(R.id.listView);
        waitUntil("the first page after Back", () -> again.getChildCount() == 10);
    }

    @Test
    public void notificationsShowTheUnreadCountAndAFriendRequestOpensTheFriendList() throws Exception {
        logIn("somchai@example.com", "somchai1234");
        TextView btnNotification = home.findViewById(R.id.btnNotification);
        // The button's label carries the unread count, one for the seed friend request.
        waitUntil("the unread count", () -> btnNotification.getText().toString().equals("การแจ้งเตือน (1)"));
        ListView listView = open(R.id.btnNotification, 1);
        // Texts 0 and 1 of the row are the notification's message and its kind.
        assertEquals(Arrays.asList("มาลี ศรีสุข ขอเป็นเพื่อนกับคุณ", "คำขอเป็นเพื่อน"), texts(listView.getChildAt(0)).subList(0, 2));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // A friend-request row opens FragmentMeMyStorage.
        assertTrue(shown() instanceof FragmentMeMyStorage);
        // The list marked it read on the server: a new start counts none.
        TextView count = Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.btnNotification);
        // A newly built Home reads the count again, and it is zero once the request is marked
        // read.
        waitUntil("no unread", () -> count.getText().toString().equals("การแจ้งเตือน (0)"));
    }

    /** A pull ends its spinner; Back from a notification's screen after paging lists the first page again. */
    @Test
    public void notificationsPullEndsAndBackAfterPagingListsTheFirstPage() throws Exception {
        logIn("somchai@example.com", "somchai1234");
        ListView listView = open(R.id.btnNotification, 1);
        SwipyRefreshLayout layout = shown().getView().findViewById(R.id.swipeRefreshLayout);
        // The spinner is switched on by hand, so only the reply to the pull can switch it off.
        layout.setRefreshing(true);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the pull's end", () -> !layout.isRefreshing());

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // Back from the row's screen builds the notifications again; the first page has the one
        // row.
        home.onBackPressed();
        ListView again = shown().getView().findViewById(R.id.listView);
        waitUntil("the first page", () -> again.getChildCount() == 1);
    }

    /** A reply that comes after the user has left its screen by another menu row is dropped. */
    @Test
    public void repliesAfterLeavingAScreenAreDropped() throws Exception {
        logIn("somying@example.com", "somying1234");
        // The progress bar is taken before any reply. The tap to search then leaves the news while
        // its favourites are still loading.
        View news = tap(R.id.btnNews).findViewById(R.id.progressBar);
        tap(R.id.btnSearch);
        // The news screen's late reply still hides the progress bar of the screen that was left.
        waitUntil("the news' favourites", () -> news.getVisibility() == View.GONE);

        ListView found = shown().getView().findViewById(R.id.listView);
        waitUntil("the projects", () -> found.getChildCount() > 0);
        View search = shown().getView().findViewById(R.id.progressBar);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // How-to-play is tapped before the project's detail arrives. Its reply then reaches a
        // search screen that is no longer shown.
        tap(R.id.btnHowToPlay);
        waitUntil("the project's detail", () -> search.getVisibility() == View.GONE);

        ListView saved = open(R.id.btnSave, 1);
        View save = shown().getView().findViewById(R.id.progressBar);
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        tap(R.id.btnHowToPlay);
        waitUntil("the saved item's detail", () -> save.getVisibility() == View.GONE);
        // None of the late replies replaced the shown screen, which is still how-to-play.
        assertTrue(shown() instanceof FragmentHowToPlay);

        // With the stored token changed, the server refuses the saved list. That refusal also
        // arrives after the user has left the screen.
        new AppPreference(home).setTokenLogin("expired");
        View refused = tap(R.id.btnSave).findViewById(R.id.progressBar);
        tap(R.id.btnHowToPlay);
        waitUntil("the saved items' refusal", () -> refused.getVisibility() == View.GONE);
    }

    /** A session the server no longer knows: saved items and notifications show its message. */
    @Test
    public void droppedSessionShowsTheServersMessage() throws Exception {
        logIn("somchai@example.com", "somchai1234");
        // Both lists are requested with the replaced token, and each refusal shows the server's
        // message as a toast.
        new AppPreference(home).setTokenLogin("expired");
        home.findViewById(R.id.btnSave).performClick();
        waitUntil("the saved items' refusal", () -> "เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่".equals(ShadowToast.getTextOfLatestToast()));

        // The toast record is cleared so the second wait cannot pass on the first toast.
        ShadowToast.reset();
        home.findViewById(R.id.btnNotification).performClick();
        waitUntil("the notifications' refusal", () -> "เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่".equals(ShadowToast.getTextOfLatestToast()));
    }
}
