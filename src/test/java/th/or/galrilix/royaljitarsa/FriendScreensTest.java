/*
 * Drives the member profile's friend screens in a running app. openMe logs seed member 1 in
 * through Login03, rebuilds Home from the intent the login starts and taps the profile menu. Each
 * test then taps one control on that profile and reads the fragment it shows. shown drains the
 * main looper before reading R.id.frame_layout, so fragment transactions a click posted have
 * already run. openMe sets the home field that shown reads, so openMe must run first.
 */
package th.or.galrilix.royaljitarsa;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.or.galrilix.royaljitarsa.fragment.FragmentMeFriendAddFriend;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeImage;
import th.or.galrilix.royaljitarsa.fragment.FragmentMeMyStorage;
import th.or.galrilix.royaljitarsa.fragment.FragmentSearchFriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seed member somchai (1) has friends somying (2) and prasert (3), and a request from malee (4). */
public class FriendScreensTest extends AppTestBase {

    /**
     * Set by openMe and read by shown and by the tests.
     */
    private Home home;

    /** Logs somchai in through Login03 and opens his profile from Home's menu. */
    private Fragment openMe() throws Exception {
        Home guest = Robolectric.buildActivity(Home.class).setup().get();
        guest.findViewById(R.id.btnLogin).performClick();
        // Login03 is built from the intent Home started, so it gets whatever extras Home put
        // there.
        Login03 login = Robolectric.buildActivity(Login03.class, shadowOf(guest).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText("somchai@example.com");
        ((EditText) login.findViewById(R.id.inputPassword)).setText("somchai1234");
        login.findViewById(R.id.btnLogin).performClick();
        // The member's Home can only be built once Login03 finishes, because the next line reads
        // the activity the login started.
        waitUntil("the log-in", login::isFinishing);
        // Built from the login's intent rather than a fresh one, so Home starts as the logged-in
        // member.
        home = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.btnMe).performClick();
        return shown();
    }

    private Fragment shown() {
        // Idling runs the tasks the click queued, pending fragment commits among them. Without it,
        // findFragmentById could still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The texts of each row the list shows. */
    private static List<List<String>> rows(ListView listView) {
        List<List<String>> rows = new ArrayList<>();
        // Only the children the ListView has laid out are read, not the adapter's whole count. The
        // lists here are short enough to show every row.
        for (int i = 0; i < listView.getChildCount(); i++) {
            rows.add(texts(listView.getChildAt(i)));
        }
        return rows;
    }

    @Test
    public void friendListShowsTheRequestThenTheFriendsAndAccepts() throws Exception {
        openMe().getView().findViewById(R.id.txtAddFriend).performClick();
        FragmentMeMyStorage friends = (FragmentMeMyStorage) shown();
        ListView listView = friends.getView().findViewById(R.id.listView);
        // Three rows: the friend request first, then the two friends. The request row alone has a
        // second text, the label of its status button.
        waitUntil("the friends", () -> listView.getChildCount() == 3);
        assertEquals(Arrays.asList(
                Arrays.asList("มาลี ศรีสุข", home.getString(R.string.fragment_search_friend_btn_status_3)),
                Arrays.asList("สมหญิง รักดี"),
                Arrays.asList("ประเสริฐ มั่นคง")), rows(listView));

        // The request row's status button accepts the request. The test passes once
        // server.state().relation("1", "4") reads 4.
        listView.getChildAt(0).findViewById(R.id.btnStatus).performClick();
        waitUntil("the accept", () -> server.state().relation("1", "4") == 4);
    }

    @Test
    public void storageImagesShowTheSeedImages() throws Exception {
        openMe().getView().findViewById(R.id.txtMyStorageMore).performClick();
        FragmentMeImage images = (FragmentMeImage) shown();
        // The grid is a child fragment that FragmentMeImage adds after the images load. The extra
        // idle lets its views settle before the adapter is read.
        waitUntil("the grid", () -> images.getChildFragmentManager().getFragments().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = images.getView().findViewById(R.id.gridView);
        // Three seed images.
        assertEquals(3, gridView.getAdapter().getCount());
    }

    @Test
    public void memberSearchFindsASeedMemberAndOpensIt() throws Exception {
        openMe().getView().findViewById(R.id.btnAddFriend).performClick();
        FragmentMeFriendAddFriend search = (FragmentMeFriendAddFriend) shown();
        ((EditText) search.getView().findViewById(R.id.inputSearch)).setText("malee");
        // Searching by the seed member's handle is expected to return exactly one row.
        search.getView().findViewById(R.id.btnSearch).performClick();
        ListView listView = search.getView().findViewById(R.id.listView);
        waitUntil("the member found", () -> listView.getChildCount() == 1);

        // A null view is enough. Position 0 picks the only result and opens FragmentSearchFriend
        // for that member.
        listView.performItemClick(null, 0, 0);
        FragmentSearchFriend member = (FragmentSearchFriend) shown();
        ListView memberList = member.getView().findViewById(R.id.listView);
        waitUntil("the member's row", () -> memberList.getChildCount() == 1);
        // The check uses contains rather than equality because the row holds other texts beside
        // the name.
        assertTrue(rows(memberList).get(0).contains("มาลี ศรีสุข"));
    }
}
