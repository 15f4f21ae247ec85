/*
 * Tests the profile, friend, skill and storage screens reached from Home, with the server's data
 * seeded and inspected through server.state(). openMe is the usual entry point: it logs in through
 * Login03 from a guest Home, then stores the new Home and its controller in the fields. After that
 * it opens "me" and waits for the posts. The other helpers all read that shared home. shown idles
 * the main looper and returns the fragment in frame_layout; changed runs only the pending
 * transaction, so a screen can be left before its replies arrive; tap clicks and then calls shown.
 * The tests that leave screens early check that late answers cause no crash, toast or dialog.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import th.or.galrilix.royaljitarsa.customview.FeedView;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, friend, skill and storage screens from Home, logged in as seed members: somchai (1) is
 * friends with somying (2) and prasert (3), and malee (4) has asked him; somying knows only him.
 */
public class ProfileTest extends AppTestBase {

    /**
     * Set only by openMe; a test uses it to take the same Home through pause, stop and restart.
     */
    private ActivityController<Home> controller;
    /**
     * The Home every helper reads; openMe or openMeWithADroppedToken must run first, and each of
     * them replaces it.
     */
    private Home home;

    /** A guest taps "me", is sent to Login03, logs in there, and opens "me" in the new Home. */
    private Fragment openMe(String email, String password) throws Exception {
        Home guest = Robolectric.buildActivity(Home.class).setup().get();
        guest.findViewById(R.id.btnMe).performClick();
        Intent intent = shadowOf(guest).getNextStartedActivity();
        // The guest's "me" tap must redirect to Login03; if it does not, the cast chain below has
        // no log-in screen to drive.
        assertEquals(Login03.class.getName(), intent.getComponent().getClassName());
        Login03 login = Robolectric.buildActivity(Login03.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil("the log-in", login::isFinishing);
        // Home is rebuilt from the intent Login03 started when it finished, so this Home belongs
        // to the logged-in member.
        controller = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup();
        home = controller.get();
        home.findViewById(R.id.btnMe).performClick();
        Fragment me = shown();
        // The profile loads its sections one after another, its posts last.
        waitUntil("my posts", () -> !posts(me.getView()).isEmpty());
        return me;
    }

    /** Opens "me" as somchai with a token the server no longer knows. */
    private void openMeWithADroppedToken() {
        // Writes a member straight into AppPreference instead of going through Login03, so the
        // server receives a token it will refuse.
        AppPreference member = new AppPreference(RuntimeEnvironment.getApplication());
        member.setUserID("1");
        member.setEmail("somchai@example.com");
        member.setTokenLogin("dropped");
        member.setIsVolunteer("2");
        member.setRanking("2");
        // Built only after the preferences are written, so this Home starts with member 1 already
        // in place.
        home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btnMe).performClick();
    }

    private Fragment shown() {
        // Idling runs the queued transaction and any posted work, so the fragment returned is the
        // one the last click chose.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** Makes the screen change at once, before any answer comes, and returns the new screen's view. */
    private View changed() {
        // Unlike shown, this does not idle the main looper, so callbacks already queued stay
        // pending while the test moves on.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    /** Taps a view of the shown screen and returns the screen shown then. */
    private Fragment tap(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        return shown();
    }

    /** The titles of the posts a profile shows, in order. */
    private static List<String> posts(View profile) {
        // Each child of the layout container is one post row, and its txtName holds the title; the
        // order of children is the order on screen.
        ViewGroup layout = profile.findViewById(R.id.layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            titles.add(((TextView) layout.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return titles;
    }

    /** Scrolls a profile to its end, where the next page of posts loads. */
    private static void scrollToBottom(View profile) {
        ScrollView scrollView = profile.findViewById(R.id.scrollView);
        // Scrolls to the bottom edge of the content, the ScrollView's only child, and the
        // ScrollView clamps that to its maximum scroll.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
        // The frame after a scroll tells the tree's scroll listeners; Robolectric draws no frames.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private static int count(View screen, int listId) {
        // Counts the adapter's items, not the laid-out children, so rows off screen still count.
        return ((AdapterView<?>) screen.findViewById(listId)).getAdapter().getCount();
    }

    private static boolean shows(View screen, int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE read as not shown.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myProfileShowsEverySectionAndTheNextPageOfPosts() throws Exception {
        // Ten new posts by member 1, plus his three seeded posts, make 13: a first page of 10 and
        // a second page of 3.
        for (int i = 1; i <= 10; i++) {
            server.state().post("1", "โพสต์ใหม่ " + i);
        }
        View me = openMe("somchai@example.com", "somchai1234").getView();
        waitUntil("the first page", () -> posts(me).size() == 10);
        List<String> texts = texts(me);
        // Order is checked only for the first two texts; the rest is checked with containsAll, so
        // its order and any extra texts do not matter.
        assertEquals(Arrays.asList("สมชาย ใจดี", "กรุงเทพมหานคร"), texts.subList(0, 2));
        assertTrue(shows(me, R.id.imgRating2) && !shows(me, R.id.imgRating3));
        assertTrue(texts.containsAll(Arrays.asList("ปฐมพยาบาล", "ก่อสร้างและซ่อมแซม", "สมหญิง รักดี", "ประเสริฐ มั่นคง",
                "ซ่อมแซมโรงเรียน", "บริจาคโลหิต", "ปลูกป่าชายเลน")));
        assertEquals(3, count(me, R.id.gridMyStorage));

        scrollToBottom(me);
        // 13 is the 10 already shown plus the 3 seeded posts, which must come after the new ones
        // in the order checked next.
        waitUntil("the second page", () -> posts(me).size() == 13);
        assertEquals(Arrays.asList("วันนี้ไปปลูกป่ามา สนุกมาก", "ขอบคุณเพื่อนๆ ที่มาช่วยกัน", "บันทึกส่วนตัว: เตรียมของไปค่าย"),
                posts(me).subList(10, 13));
    }

    /** After a return from EditUserData, the next scroll to the end goes on from the shown posts. */
    @Test
    public void myPostsPageOnAfterAReturn() throws Exception {
        // Twelve new posts and three seeded ones make 15: a first page of 10, a second page of 5,
        // and nothing left after that.
        for (int i = 1; i <= 12; i++) {
            server.state().post("1", "โพสต์ใหม่ " + i);
        }
        View me = openMe("somchai@example.com", "somchai1234").getView();
        waitUntil("the first page", () -> posts(me).size() == 10);
        scrollToBottom(me);
        waitUntil("the second page", () -> posts(me).size() == 15);

        me.findViewById(R.id.layoutEditProfile).performClick();
        assertEquals(EditUserData.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Replays a return from EditUserData on the same Home without rebuilding it, so me still
        // points at the live profile view.
        controller.pause().stop().restart().start().resume();
        scrollToBottom(me);
        View progressBar = me.findViewById(R.id.progressBar);
        // The bar turning GONE marks the end of the fetch past the last post; the count must then
        // still be 15, neither reset nor doubled.
        waitUntil("the page after the last", () -> progressBar.getVisibility() == View.GONE);
        assertEquals(15, posts(me).size());
    }

    @Test
    public void joinHistoryListsTheJoinsWithThaiDates() throws Exception {
        Fragment me = openMe("somchai@example.com", "somchai1234");
        FragmentJoinHistory history = (FragmentJoinHistory) tap(me, R.id.txtHistoryMore);
        ListView listView = history.getView().findViewById(R.id.listView);
        waitUntil("the joins", () -> listView.getChildCount() == 3);
        // The oldest, project 1, was joined 40 days ago: its name, then its date in Thai, in the Buddhist era.
        LocalDate joined = LocalDateTime.now().minusDays(40).toLocalDate();
        // month_th is indexed from zero, so a month value of 1 maps to index 0.
        String month = home.getResources().getStringArray(R.array.month_th)[joined.getMonthValue() - 1];
        // The day is padded to two digits, followed by the Thai month name and the Gregorian year
        // plus 543; day 5 reads as 05, and year y as y + 543. Row 2 holds the oldest join, so the
        // list runs newest first.
        assertEquals(Arrays.asList("ปลูกป่าชายเลน", String.format("%02d %s %d", joined.getDayOfMonth(), month, joined.getYear() + 543)),
                texts(listView.getChildAt(2)));

        // A pull, as SwipyRefreshLayout reports it, reloads the joins and puts its spinner away.
        SwipyRefreshLayout pull = history.getView().findViewById(R.id.swipeRefreshLayout);
        // The spinner is shown first, so the wait below proves that the reload itself turned it
        // off.
        pull.setRefreshing(true);
        // Calls the layout's own stored listener with the TOP direction, which runs the app's
        // refresh code without a touch gesture.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitUntil("the spinner put away", () -> !pull.isRefreshing());
        // The reload must replace the rows, not append to them, so three joins still count as
        // three.
        assertEquals(3, listView.getAdapter().getCount());
    }

    private static boolean ticked(ListView listView, int row) {
        ImageView check = listView.getChildAt(row).findViewById(R.id.imgCheck);
        // A row is ticked only when its check image was created from ic_check_01; any other
        // drawable means unticked.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.ic_check_01;
    }

    @Test
    public void editSkillsSubscribesSavesAndShowsTheNewChips() throws Exception {
        // topics is a static set on FirebaseMessaging; clearing it and adding "1" starts the test
        // with one subscription, to topic 1.
        FirebaseMessaging.topics.clear();
        FirebaseMessaging.topics.add("1");
        FragmentAllSkill skills = (FragmentAllSkill) tap(openMe("somchai@example.com", "somchai1234"), R.id.txtAddSkill);
        ListView listView = skills.getView().findViewById(R.id.listView);
        // Row i stands for skill id i+1, so rows 0 and 2 ticked match his saved skills 1 and 3.
        // The wait needs both the six rows and the tick on row 0.
        waitUntil("his skills ticked", () -> listView.getAdapter().getCount() == 6 && ticked(listView, 0));
        assertTrue(ticked(listView, 2) && !ticked(listView, 1));

        // Ticking row 1 (skill 2) and unticking row 0 (skill 1) must change the topics at once,
        // before any save. Each tap touches only its own topic, so skill 3, never in the set,
        // stays out and only "2" is left.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // Idling lets the list redraw the changed ticks before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticked(listView, 1) && !ticked(listView, 0));
        assertEquals(Arrays.asList("2"), new ArrayList<>(FirebaseMessaging.topics));

        skills.getView().findViewById(R.id.btnSave).performClick();
        waitUntil("the server's answer", () -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("บันทึกความสามารถเรียบร้อยแล้ว", message.getText().toString());
        // The server now holds the ticked rows 1 and 2 as skills "2,3", joined by a comma.
        assertEquals("2,3", server.state().member("1").get("volunteer_skills").getAsString());

        // Going back to the profile must show the new skill chips; the wait compares their texts
        // in the order of skills 2 and 3.
        home.onBackPressed();
        View me = shown().getView();
        waitUntil("the new chips", () -> texts(me.findViewById(R.id.layoutSkill)).equals(Arrays.asList("ทำอาหาร", "ก่อสร้างและซ่อมแซม")));
    }

    /** With a token the server no longer knows, the catalogue stays empty and its refusal is shown. */
    @Test
    public void editSkillsWithADroppedTokenShowsTheRefusal() throws Exception {
        openMeWithADroppedToken();
        FragmentAllSkill skills = (FragmentAllSkill) tap(shown(), R.id.txtAddSkill);
        // With the dropped token the refusal comes as a toast; nothing fills the list, so its
        // adapter counts zero.
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(skills.getView(), R.id.listView));
    }

    /** Skills left before the server's answers: the refusals show on no screen, and the app goes on. */
    @Test
    public void skillsLeftBeforeTheAnswers() throws Exception {
        openMeWithADroppedToken();
        shown().getView().findViewById(R.id.txtAddSkill).performClick();
        // Only the transaction runs, so the skills screen is up but its requests are still
        // unanswered when back removes it.
        changed();
        home.onBackPressed();
        // Nothing marks the arrival of the late answers, so the test waits one second of wall time
        // before checking that no toast appeared.
        long later = System.currentTimeMillis() + 1000;
        waitUntil("a moment", () -> System.currentTimeMillis() > later);
        assertNull(ShadowToast.getLatestToast());

        FragmentAllSkill skills = (FragmentAllSkill) tap(shown(), R.id.txtAddSkill);
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        // Save is tapped on a screen that has already shown its refusal, and the screen is left at
        // once; no dialog may appear afterwards.
        skills.getView().findViewById(R.id.btnSave).performClick();
        home.onBackPressed();
        long after = System.currentTimeMillis() + 1000;
        waitUntil("a moment", () -> System.currentTimeMillis() > after);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void friendsProfileShowsTheirSectionsAndLeadsBackToMine() throws Exception {
        for (int i = 1; i <= 10; i++) {
            server.state().post("2", "โพสต์ใหม่ " + i);
        }
        View me = openMe("somchai@example.com", "somchai1234").getView();
        // layoutFriend holds one row group whose children are the friend entries: somying first,
        // prasert second.
        waitUntil("my friends", () -> ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildCount() == 1);
        ViewGroup friends = (ViewGroup) ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildAt(0);
        friends.getChildAt(0).performClick();
        FragmentFriendHistory somying = (FragmentFriendHistory) shown();
        View view = somying.getView();
        waitUntil("her first page", () -> posts(view).size() == 10);
        List<String> texts = texts(view);
        assertEquals(Arrays.asList("สมหญิง รักดี", "เชียงใหม่"), texts.subList(0, 2));
        // Status 4 marks friends, the same value that relation() reports in both directions once a
        // request is accepted.
        assertTrue(texts.containsAll(Arrays.asList(home.getString(R.string.fragment_me_history_friend_status_4), "ทำอาหาร", "สมชาย ใจดี", "แจกอาหารผู้ยากไร้")));
        // They are already friends, so the add-friend layout is disabled.
        assertFalse(view.findViewById(R.id.layoutAddFriend).isEnabled());
        assertTrue(shows(view, R.id.imgRating1) && !shows(view, R.id.imgRating2));
        assertEquals(1, count(view, R.id.gridMyStorage));
        assertEquals(1, count(view, R.id.listView));
        scrollToBottom(view);
        // Ten new posts and her two seeded ones make 12, with the seeded two last.
        waitUntil("her second page", () -> posts(view).size() == 12);
        assertEquals(Arrays.asList("ทำอาหารแจกที่ลานคนเมือง", "ภาพบรรยากาศหลังเลิกงาน"), posts(view).subList(10, 12));

        friends = (ViewGroup) ((ViewGroup) view.findViewById(R.id.layoutFriend)).getChildAt(0);
        // Her only friend is somchai, so her first friend entry leads back to his own profile,
        // shown as FragmentMeHistory rather than as a friend's.
        friends.getChildAt(0).performClick();
        assertTrue(shown() instanceof FragmentMeHistory);
    }

    /** A profile left for another screen loads no posts when that screen scrolls. */
    @Test
    public void aLeftProfilePagesNoMore() throws Exception {
        View me = openMe("somchai@example.com", "somchai1234").getView();
        View myBar = me.findViewById(R.id.progressBar);
        scrollToBottom(me);
        // My next-page fetch finishes before the test leaves, so my bar is GONE for a known
        // reason.
        waitUntil("the page after my posts", () -> myBar.getVisibility() == View.GONE);
        ((ViewGroup) ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildAt(0)).getChildAt(1).performClick();
        View prasert = shown().getView();
        View hisBar = prasert.findViewById(R.id.progressBar);
        waitUntil("his post", () -> posts(prasert).size() == 1);
        scrollToBottom(prasert);
        // Scrolling his profile must not fetch for mine, so my bar stays GONE.
        assertEquals(View.GONE, myBar.getVisibility());
        waitUntil("the page after his post", () -> hisBar.getVisibility() == View.GONE);

        home.onBackPressed();
        // Back returns to my profile; scrolling it must leave his bar GONE in turn.
        scrollToBottom(shown().getView());
        assertEquals(View.GONE, hisBar.getVisibility());
    }

    /** Profiles left before their answers come, at any step: the answers find no screen, and the app goes on. */
    @Test
    public void profilesLeftBeforeTheirAnswers() throws Exception {
        // Eight new posts and three seeded ones make 11: a full first page of 10 and one post left
        // for a second page.
        for (int i = 1; i <= 8; i++) {
            server.state().post("1", "โพสต์ใหม่ " + i);
        }
        View me = openMe("somchai@example.com", "somchai1234").getView();
        waitUntil("my first page", () -> posts(me).size() == 10);
        ((ViewGroup) ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildAt(0)).getChildAt(1).performClick();
        // Prasert's screen is switched in without idling and left at once, so all of its requests
        // are answered after it is gone.
        View prasert = changed();
        home.onBackPressed();
        waitUntil("his answers", () -> prasert.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // The second case: my own profile, left for the feed before any of its answers arrive.
        home.findViewById(R.id.btnMe).performClick();
        View again = changed();
        home.findViewById(R.id.btnFeed).performClick();
        changed();
        waitUntil("my answers", () -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        home.findViewById(R.id.btnMe).performClick();
        View third = shown().getView();
        waitUntil("my first page", () -> posts(third).size() == 10);
        // The third case: a leave during a later page rather than the first load.
        scrollToBottom(third);
        home.findViewById(R.id.btnFeed).performClick();
        changed();
        waitUntil("my second page's answer", () -> third.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** A post without pictures is shared by its title alone, on my profile and on a friend's. */
    @Test
    public void aPostWithoutPicturesSharesItsTitle() throws Exception {
        // Reads the server's topics map, keyed by topic id; emptying the cover arrays of topics
        // 101 and 104 removes the pictures of the two posts shared below.
        Map<Integer, JsonObject> topics = ReflectionHelpers.getField(server.state(), "topics");
        topics.get(101).add("cover", new JsonArray());
        topics.get(104).add("cover", new JsonArray());
        View me = openMe("somchai@example.com", "somchai1234").getView();
        ((FeedView) ((ViewGroup) me.findViewById(R.id.layout)).getChildAt(0)).btnShare.performClick();
        // ShareDialog.lastShared holds the last content handed over; a post without pictures must
        // be shared as link content whose quote is its title.
        assertEquals("วันนี้ไปปลูกป่ามา สนุกมาก", ((ShareLinkContent) ShareDialog.lastShared).getQuote());

        ((ViewGroup) ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildAt(0)).getChildAt(0).performClick();
        View somying = shown().getView();
        waitUntil("her posts", () -> !posts(somying).isEmpty());
        ((FeedView) ((ViewGroup) somying.findViewById(R.id.layout)).getChildAt(0)).btnShare.performClick();
        assertEquals("ทำอาหารแจกที่ลานคนเมือง", ((ShareLinkContent) ShareDialog.lastShared).getQuote());
    }

    /** Somying taps the author of malee's post in the feed, and asks her from her profile. */
    @Test
    public void friendRequestFromAPostAuthorsProfile() throws Exception {
        openMe("somying@example.com", "somying1234");
        home.findViewById(R.id.btnFeed).performClick();
        RecyclerView cards = shown().getView().findViewById(R.id.listView);
        waitUntil("the feed", () -> cards.getChildCount() > 0);
        View card = null;
        // Scrolls one position further on each round and idles, so the RecyclerView lays out the
        // cards near that position before their titles are read.
        for (int i = 0; card == null; i++) {
            cards.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < cards.getChildCount(); j++) {
                TextView title = cards.getChildAt(j).findViewById(R.id.txtTitle);
                // A child that does not match leaves card unchanged, so a card found earlier in
                // the round is kept.
                card = title.getText().toString().equals("สมัครจิตอาสาครั้งแรก") ? cards.getChildAt(j) : card;
            }
        }
        card.findViewById(R.id.imgUser).performClick();
        View malee = shown().getView();
        TextView button = malee.findViewById(R.id.btnAddFriend);
        waitUntil("her profile", () -> texts(malee).get(0).equals("มาลี ศรีสุข"));
        assertTrue(shows(malee, R.id.layoutAddFriend));
        assertEquals(home.getString(R.string.fragment_me_history_friend_status_1), button.getText().toString());

        malee.findViewById(R.id.layoutAddFriend).performClick();
        waitUntil("the request sent", () -> button.getText().toString().equals(home.getString(R.string.fragment_search_friend_btn_status_2)));
        // relation(a, b) reads one direction of a pair: after her request it is 2 from her side
        // and 3 from malee's.
        assertEquals(2, server.state().relation("2", "4"));
        assertEquals(3, server.state().relation("4", "2"));
    }

    /** An unknown name shows the server's refusal; prasert's row opens him, and asks him from there. */
    @Test
    public void findAMemberAndAskFromTheirRow() throws Exception {
        // On her own profile, btnAddFriend opens member search.
        FragmentMeFriendAddFriend search = (FragmentMeFriendAddFriend) tap(openMe("somying@example.com", "somying1234"), R.id.btnAddFriend);
        EditText input = search.getView().findViewById(R.id.inputSearch);
        ListView found = search.getView().findViewById(R.id.listView);
        input.setText("nobody");
        search.getView().findViewById(R.id.btnSearch).performClick();
        waitUntil("the refusal", () -> ShadowToast.getLatestToast() != null);
        // A name with no match gets the server's refusal as a toast, and the list stays empty.
        assertEquals("ไม่พบสมาชิกที่ค้นหา", ShadowToast.getTextOfLatestToast());
        assertEquals(0, found.getAdapter().getCount());

        input.setText("prasert");
        search.getView().findViewById(R.id.btnSearch).performClick();
        waitUntil("prasert", () -> found.getChildCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        FragmentSearchFriend prasert = (FragmentSearchFriend) shown();
        ListView row = prasert.getView().findViewById(R.id.listView);
        waitUntil("his row", () -> row.getChildCount() == 1);
        TextView button = row.getChildAt(0).findViewById(R.id.btnStatus);
        assertEquals(Arrays.asList("ประเสริฐ มั่นคง", home.getString(R.string.fragment_search_friend_btn_status_1)), texts(row.getChildAt(0)));

        button.performClick();
        // The button is disabled once the request is answered; its text then shows the requested
        // state.
        waitUntil("the request sent", () -> !button.isEnabled());
        assertEquals(home.getString(R.string.fragment_search_friend_btn_status_2), button.getText().toString());
        // From prasert's side the pair now reads 3, the same asked state as malee's above.
        assertEquals(3, server.state().relation("3", "2"));
    }

    /** Malee's request reaches somchai as a "friends" notification, which opens his list to accept it. */
    @Test
    public void acceptARequestFromItsNotification() throws Exception {
        openMe("somchai@example.com", "somchai1234");
        home.findViewById(R.id.btnNotification).performClick();
        ListView notifications = shown().getView().findViewById(R.id.listView);
        // Malee's pending request is somchai's only notification.
        waitUntil("the notification", () -> notifications.getChildCount() == 1);
        notifications.performItemClick(notifications.getChildAt(0), 0, 0);
        FragmentMeMyStorage friends = (FragmentMeMyStorage) shown();
        ListView listView = friends.getView().findViewById(R.id.listView);
        // Three rows: malee's request first, at row 0, then his two friends.
        waitUntil("the request and the friends", () -> listView.getChildCount() == 3);

        listView.getChildAt(0).findViewById(R.id.btnStatus).performClick();
        // The row gives no signal that the accept has finished, so the wait is on the server,
        // which must set 4 in both directions.
        waitUntil("the accept", () -> server.state().relation("1", "4") == 4);
        assertEquals(4, server.state().relation("4", "1"));
    }

    /** Somchai opens prasert's full friend list from prasert's profile. */
    @Test
    public void anotherMembersFriendListOpensFromTheirProfile() throws Exception {
        View me = openMe("somchai@example.com", "somchai1234").getView();
        waitUntil("my friends", () -> ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildCount() == 1);
        ((ViewGroup) ((ViewGroup) me.findViewById(R.id.layoutFriend)).getChildAt(0)).getChildAt(1).performClick();
        Fragment prasert = shown();
        waitUntil("his post", () -> posts(prasert.getView()).equals(Arrays.asList("ซ่อมหลังคาโรงเรียนเสร็จแล้ว")));
        // On another member's profile, txtAddFriend opens that member's friend list rather than a
        // search.
        FragmentMeMyStorage friends = (FragmentMeMyStorage) tap(prasert, R.id.txtAddFriend);
        ListView listView = friends.getView().findViewById(R.id.listView);
        waitUntil("his friends", () -> listView.getChildCount() == 1);
        assertEquals(Arrays.asList("สมชาย ใจดี"), texts(listView.getChildAt(0)));
    }

    @Test
    public void storageImageOpensTheViewerWithoutDownload() throws Exception {
        FragmentMeImage images = (FragmentMeImage) tap(openMe("somchai@example.com", "somchai1234"), R.id.txtMyStorageMore);
        // The grid lives in a child fragment, so the test waits for it to be attached and then
        // idles once more so it can lay out its cells.
        waitUntil("the grid", () -> images.getChildFragmentManager().getFragments().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = images.getView().findViewById(R.id.gridView);
        // Tapping item 1 must open the viewer on the same index, 1.
        gridView.performItemClick(gridView.getChildAt(1), 1, 1);
        FragmentImageImpressionDetail viewer = (FragmentImageImpressionDetail) shown();
        assertFalse(shows(viewer.getView(), R.id.btnDownload));
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.viewPager)).getCurrentItem());

        // Back stops the viewer's slide timer and shows the images again.
        home.onBackPressed();
        assertTrue(shown() instanceof FragmentMeImage);
    }
}
