/*
 * Exercises Home's feed screens end to end against the seeded server state of the base class,
 * using Robolectric activity controllers and the main looper. Each test opens Home through
 * openFeed, either as a guest or by logging in through Login03 and relaunching Home from the
 * intent Login03 starts. Rows are read by scrolling the RecyclerView and comparing their shown
 * texts. Fragment swaps are read through shown(), which idles the main looper first, and remote
 * effects are confirmed by polling server state with waitUntil. Every openFeed call rewrites the
 * controller and home fields, so the helpers act on the latest Home.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.or.galrilix.royaljitarsa.connection.CommentCreateAPI;
import th.or.galrilix.royaljitarsa.customview.CommentView;
import th.or.galrilix.royaljitarsa.customview.FeedFriendView;
import th.or.galrilix.royaljitarsa.customview.FeedView;
import th.or.galrilix.royaljitarsa.customview.SwitchButton;
import th.or.galrilix.royaljitarsa.fragment.FragmentAnnouncementDetail;
import th.or.galrilix.royaljitarsa.fragment.FragmentCardView;
import th.or.galrilix.royaljitarsa.fragment.FragmentComment;
import th.or.galrilix.royaljitarsa.fragment.FragmentHome;
import th.or.galrilix.royaljitarsa.fragment.FragmentHomeWithRecycleView;
import th.or.galrilix.royaljitarsa.fragment.FragmentViewComment;
import th.or.galrilix.royaljitarsa.utils.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed and its posts through Home. Seed: somchai (1) posted 101 for everyone, 102 for friends
 * and 103 for himself; somying (2), his friend, posted 104 and 105 and saved project 1; malee (4)
 * posted 107. Each feed page has ten rows.
 */
public class FeedScreensTest extends AppTestBase {

    /**
     * Post texts of seed topics 101 and 102, used to find somchai's posts in feeds and to check
     * the order of the friends tab.
     */
    private static final String P101 = "วันนี้ไปปลูกป่ามา สนุกมาก", P102 = "ขอบคุณเพื่อนๆ ที่มาช่วยกัน";

    /**
     * Lets tests push Home through pause, stop, restart and resume to trigger the reload on
     * return; openFeed replaces it after a log-in, so it controls the logged-in Home.
     */
    private ActivityController<Home> controller;
    /**
     * The Home that shown(), pull and waitForFeed search, so they follow whichever Home openFeed
     * built last.
     */
    private Home home;

    /** Opens Home, as a guest (email null) or after logging in through Login03, and waits for the feed. */
    private RecyclerView openFeed(String email, String password) throws Exception {
        // Built and set up even when logging in, because the log-in button lives on the guest
        // Home; that guest Home is left running.
        controller = Robolectric.buildActivity(Home.class).setup();
        if (email != null) {
            Home guest = controller.get();
            guest.findViewById(R.id.btnLogin).performClick();
            // Login03 is started from the intent the guest Home recorded, so it receives whatever
            // extras Home passed along.
            Login03 login = Robolectric.buildActivity(Login03.class, shadowOf(guest).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
            ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
            login.findViewById(R.id.btnLogin).performClick();
            // The log-in completes off the main thread; Login03 finishing marks its end, and only
            // then has it started the activity read below.
            waitUntil("the log-in", login::isFinishing);
            // A fresh Home is built from the intent Login03 started, so its first load already
            // belongs to the logged-in member.
            controller = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup();
        }
        home = controller.get();
        RecyclerView list = home.findViewById(R.id.listView);
        // Rows arrive asynchronously; waiting until the adapter reports any item lets callers read
        // rows at once.
        waitUntil("the feed", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private Fragment shown() {
        // Idling first commits fragment transactions posted by a click; otherwise the previous
        // fragment could still be found in the frame layout.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView binds only rows near the visible range, so the row is scrolled to and the
        // looper idled before its view holder is asked for; without this the holder can be null
        // for an off-screen row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown texts of each row, top to bottom. */
    private static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        // Every row is scrolled into view in turn, so this reads the whole adapter rather than the
        // rows on screen, and it leaves the list scrolled to the last row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    /** The position of the first row showing this text. */
    private static int position(RecyclerView list, String text) {
        List<List<String>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        // Fails with every row's texts, so a missing post shows what the feed held instead.
        throw new AssertionError("no row shows " + text + ": " + rows);
    }

    /** A pull at the top or the bottom of the feed, as SwipyRefreshLayout reports it. */
    private void pull(SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayout layout = home.findViewById(R.id.swipeRefreshLayout);
        // The listener field is private, so reflection fetches it and onRefresh is called directly
        // with the direction, skipping the drag gesture; a renamed field in the library makes this
        // throw NoSuchFieldException.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
    }

    /** Waits for a reload of the feed started by a pull or a resume to finish. */
    private void waitForFeed() throws Exception {
        // Reads the progress bar of the fragment shown now, so it must be called after the reload
        // has started and while the same fragment stays in the frame layout; called earlier, it
        // returns at once.
        View progressBar = shown().getView().findViewById(R.id.progressBar);
        waitUntil("the feed's reload", () -> progressBar.getVisibility() == View.GONE);
    }

    private static int imageOf(View view, int id) {
        // Compares drawables by the resource id Robolectric recorded when the drawable was
        // created, so callers can assert which mipmap an ImageView shows.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row's menu, then one of its items. */
    private static void menu(View row, int item) {
        // Both items are looked up inside the row, so the menu items must belong to the row's own
        // views; the second click acts on an item the first click showed.
        row.findViewById(R.id.btnMenu).performClick();
        row.findViewById(item).performClick();
    }

    private static void confirm() {
        // The dialog must already be showing, because getLatestDialog returns null before any
        // dialog appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
    }

    /**
     * Walks the view tree depth first and collects every FeedView without descending into one, so
     * profile screens that stack FeedViews can be searched without knowing their ids.
     */
    private static List<FeedView> feedViews(View view) {
        List<FeedView> list = new ArrayList<>();
        if (view instanceof FeedView) {
            list.add((FeedView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(feedViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }

    /** A guest sees this month's six home projects, without likes, saves or shares. */
    @Test
    public void guestSeesProjectsAndTheGalleryReturnSkipsOneReload() throws Exception {
        RecyclerView list = openFeed(null, null);
        // A guest's feed holds six rows instead of a ten-row page.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("ปลูกป่าชายเลน", texts(first).get(0));
        // isShown is false when the view or any ancestor is not visible, so the check holds
        // whichever of them hides the control.
        for (int id : new int[]{R.id.layoutLike, R.id.btnSave, R.id.btnShare, R.id.btnMenu}) {
            assertFalse(first.findViewById(id).isShown());
        }

        ViewPager pager = first.findViewById(R.id.viewPager);
        // Tapping the first cover page starts GalleryActivity through an intent.
        pager.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // This lifecycle round trip reproduces leaving for the gallery and coming back: Home
        // pauses and stops, the gallery runs and is destroyed, then Home restarts.
        controller.pause().stop();
        Robolectric.buildActivity(GalleryActivity.class, intent).setup().pause().stop().destroy();
        controller.restart().start().resume();
        // After the gallery, the progress bar stays GONE and the count is unchanged, so that
        // return does not reload the feed.
        View progressBar = shown().getView().findViewById(R.id.progressBar);
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(6, list.getAdapter().getItemCount());

        // A second return with no gallery in between shows the progress bar at once, so the skip
        // covers only the first resume after the gallery.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        waitForFeed();
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void memberSeesAllPostsAndFriendsPostsAndPages() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        // rows scrolls through all ten rows, so the string covers the whole first page.
        String all = rows(list).toString();
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(all.contains(P101) && all.contains(P102) && all.contains("สมัครจิตอาสาครั้งแรก") && all.contains("ปลูกป่าชายเลน"));
        // 103 is for somchai only, 106 for prasert's friends.
        assertFalse(all.contains("บันทึกส่วนตัว: เตรียมของไปค่าย") || all.contains("ซ่อมหลังคาโรงเรียนเสร็จแล้ว"));

        // A bottom pull appends the next page, here a single row; a top pull then reloads only the
        // first page and brings the count back to ten.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("สอนหนังสือเด็กในชุมชน", texts(row(list, 10)).get(0));
        pull(SwipyRefreshLayoutDirection.TOP);
        waitUntil("the first page again", () -> list.getAdapter().getItemCount() == 10);

        // A tab opens at its first page, even after paging in the other one.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 11);
        // The friends tab holds two posts, 101 then 102; index 2 of each row's texts holds the
        // post text.
        home.findViewById(R.id.txtFriendPost).performClick();
        waitUntil("the friends' posts", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(P101, P102), Arrays.asList(texts(row(list, 0)).get(2), texts(row(list, 1)).get(2)));
    }

    /** Back from a detail opened after paging, or a return to the app, shows the feed from its first page. */
    @Test
    public void backFromADetailAfterPagingShowsTheFirstPage() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 11);
        row(list, 10).findViewById(R.id.btnDescription).performClick();
        // Opening the paged-in row's detail replaces FragmentCardView in the frame layout.
        assertFalse(shown() instanceof FragmentCardView);

        home.onBackPressed();
        assertTrue(shown() instanceof FragmentCardView);
        // Back rebuilds the feed's view, so a new RecyclerView is looked up instead of reusing the
        // old one.
        RecyclerView again = home.findViewById(R.id.listView);
        waitUntil("the feed", () -> again.getAdapter().getItemCount() > 0);
        // Ten, not eleven: the feed returns at its first page and drops the row paged in before
        // the detail.
        assertEquals(10, again.getAdapter().getItemCount());

        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> again.getAdapter().getItemCount() == 11);
        // A return to the app after paging also ends, once the reload finishes, at the ten rows of
        // the first page.
        controller.pause().stop().restart().start().resume();
        waitForFeed();
        assertEquals(10, again.getAdapter().getItemCount());
    }

    /** The list feed variant: a return and each tab, pulled or not, start the chosen feed at its first page. */
    @Test
    public void listFeedReloadsTheChosenTabFromItsFirstPage() throws Exception {
        openFeed("somying@example.com", "somying1234");
        // commitNow swaps in the ListView-based FragmentHome synchronously, so R.id.listView then
        // finds a ListView without idling the looper.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new FragmentHome()).commitNow();
        ListView list = home.findViewById(R.id.listView);
        waitUntil("the list", () -> list.getAdapter().getCount() == 10);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> list.getAdapter().getCount() == 11);
        // A return after paging reloads this variant to its first page as well.
        controller.pause().stop().restart().start().resume();
        waitForFeed();
        assertEquals(10, list.getAdapter().getCount());

        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> list.getAdapter().getCount() == 11);
        home.findViewById(R.id.txtFriendPost).performClick();
        waitUntil("the friends' posts", () -> list.getAdapter().getCount() == 2);
        // A top pull on the friends tab reloads that tab, not the all-posts feed, so the count
        // stays at the friends' two.
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForFeed();
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The recycler feed variant: a tapped post opens its detail with the poster's picture; Back after paging shows the first page. */
    @Test
    public void recyclerFeedRowOpensItsDetailAndBackShowsTheFirstPage() throws Exception {
        openFeed("somying@example.com", "somying1234");
        // FragmentHomeWithRecycleView is swapped in the same way; its row tap is driven below by
        // dispatching raw touch events to the list, not by performClick on the row.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new FragmentHomeWithRecycleView()).commitNow();
        RecyclerView list = home.findViewById(R.id.listView);
        waitUntil("the list", () -> list.getAdapter().getItemCount() == 10);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 11);
        View row = row(list, 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same time and point, a quarter of the way across row 0 and
            // five pixels below its top, form one tap on that row.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getWidth() / 4, row.getTop() + 5, 0));
        }
        assertTrue(shown() instanceof FragmentAnnouncementDetail);
        // The detail's arguments carry the poster's picture path under profileImage.
        assertTrue(shown().getArguments().getString("profileImage").endsWith("/img/avatar1.png"));

        home.onBackPressed();
        waitForFeed();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** One like a member: on a feed row, on the comment screen, on a profile row and on a friend's feed view; a second tap does nothing. */
    @Test
    public void likeTurnsTheHeartOnAndCountsOnce() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        // position scans every row, so the post is found wherever it sits on the page.
        View row = row(list, position(list, "ภาพบรรยากาศหลังเลิกงาน"));
        // love is the unliked heart; two quick taps must leave love_02, a count of 1 and one like
        // on the server for 105.
        assertEquals(R.mipmap.love, imageOf(row, R.id.btnLike));
        row.findViewById(R.id.layoutLike).performClick();
        row.findViewById(R.id.layoutLike).performClick();
        assertEquals(R.mipmap.love_02, imageOf(row, R.id.btnLike));
        assertEquals("1", text(row, R.id.txtLike));
        waitUntil("the like", () -> server.state().likeCount(105) == 1);

        // On the comment screen for 107 the count is polled, because it changes only after the
        // screen's request returns.
        row(list, position(list, "สมัครจิตอาสาครั้งแรก")).findViewById(R.id.layoutComment).performClick();
        View comment = shown().getView();
        comment.findViewById(R.id.layoutLike).performClick();
        comment.findViewById(R.id.layoutLike).performClick();
        waitUntil("the like", () -> text(comment, R.id.txtLike).equals("1"));
        assertEquals(R.mipmap.love_02, imageOf(comment, R.id.btnLike));
        assertEquals(1, server.state().likeCount(107));

        home.findViewById(R.id.btnMe).performClick();
        View me = shown().getView();
        waitUntil("my posts", () -> feedViews(me).size() == 2);
        // Either FeedView may hold 104, so the one whose topicID is 104 is picked.
        FeedView post = feedViews(me).get(0).topicID.equals("104") ? feedViews(me).get(0) : feedViews(me).get(1);
        post.layoutLike.performClick();
        post.layoutLike.performClick();
        // The count reads 2 right after two taps: the first tap adds one like and the second adds
        // nothing.
        assertEquals("2", post.txtLike.getText().toString());
        waitUntil("the like", () -> server.state().likeCount(104) == 2);

        // The hand-built FeedFriendView gets its topic id and like count first, then setListener
        // wires the tap; the server refuses the like on 101, a toast shows its message, and the
        // count keeps the server's value.
        FeedFriendView friend = new FeedFriendView(home);
        friend.setTopicID("101");
        friend.setLike("" + server.state().likeCount(101));
        friend.setListener();
        friend.layoutLike.performClick();
        friend.layoutLike.performClick();
        waitUntil("the refusal", () -> "คุณถูกใจโพสต์นี้แล้ว".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("" + server.state().likeCount(101), friend.txtLike.getText().toString());
    }

    /** Somying saved project 1: the marks follow the server's favourites after each pull. */
    @Test
    public void saveMarkAddsAndRemovesAFavourite() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        // Positions are taken before the pull and reused after it, which relies on the reloaded
        // page keeping the same order.
        int saved = position(list, "ปลูกป่าชายเลน"), other = position(list, "ทำความสะอาดคลองแม่ข่า");
        // A top pull makes the marks come from the server's favourites, where project 1 is already
        // saved.
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForFeed();
        assertEquals(R.mipmap.save_02, imageOf(row(list, saved), R.id.btnSave));
        assertEquals(R.mipmap.save_01, imageOf(row(list, other), R.id.btnSave));

        View row = row(list, other);
        // The mark flips on the tap itself, before the server answers; the server's favourites are
        // then polled.
        row.findViewById(R.id.btnSave).performClick();
        assertEquals(R.mipmap.save_02, imageOf(row, R.id.btnSave));
        waitUntil("the favourite", () -> server.state().favoriteNewsIds("2").contains("2"));
        // A moment later, as a user taps: the app has the answer by then.
        long later = System.currentTimeMillis() + 1000;
        waitUntil("a moment", () -> System.currentTimeMillis() > later);
        // A second tap a moment later removes the favourite again and shows save_01 at once.
        row.findViewById(R.id.btnSave).performClick();
        assertEquals(R.mipmap.save_01, imageOf(row, R.id.btnSave));
        waitUntil("the favourite's removal", () -> !server.state().favoriteNewsIds("2").contains("2"));

        // Removing the seed favourite leaves the server list empty, and after the next pull both
        // rows show save_01, so the marks come from the server and not from earlier taps.
        row(list, saved).findViewById(R.id.btnSave).performClick();
        waitUntil("the seed favourite's removal", () -> server.state().favoriteNewsIds("2").isEmpty());
        pull(SwipyRefreshLayoutDirection.TOP);
        waitForFeed();
        assertEquals(R.mipmap.save_01, imageOf(row(list, saved), R.id.btnSave));
        assertEquals(R.mipmap.save_01, imageOf(row(list, other), R.id.btnSave));
    }

    /**
     * Share hands the first cover, fetched off the main thread, to the share dialog and records the share; a
     * post view's own share sends its title; the profile rows, and a post view from a layout, follow the setting.
     */
    @Test
    public void shareGoesToTheShareDialogAndTheServer() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        // Cleared so the null check right after the click shows the dialog gets its content later,
        // once the cover has been fetched off the main thread.
        ShareDialog.lastShared = null;
        row(list, 0).findViewById(R.id.btnShare).performClick();
        assertEquals(null, ShareDialog.lastShared);
        waitUntil("the share dialog", () -> ShareDialog.lastShared instanceof ShareMediaContent);
        assertFalse(ShareDialog.lastShared.toString().contains("(none)"));
        // One share is recorded with topic 101 and member 2, the first row's post and the
        // logged-in member.
        waitUntil("the share", () -> server.state().shares().size() == 1);
        assertEquals("101", server.state().shares().get(0).get("topic_id").getAsString());
        assertEquals("2", server.state().shares().get(0).get("member_id").getAsString());

        home.findViewById(R.id.btnMe).performClick();
        waitUntil("my posts", () -> feedViews(shown().getView()).size() == 2);
        assertTrue(feedViews(shown().getView()).get(0).btnShare.isShown());
        // Turning the Facebook switch off in the share settings hides the share button on the
        // profile rows the next time they are built; a FeedView inflated with attributes starts
        // with its share button GONE.
        home.findViewById(R.id.btnSettingShare).performClick();
        SwitchButton facebook = shown().getView().findViewById(R.id.switchFacebook);
        assertTrue(facebook.isChecked());
        facebook.performClick();
        home.findViewById(R.id.btnMe).performClick();
        waitUntil("my posts", () -> feedViews(shown().getView()).size() == 2);
        assertFalse(feedViews(shown().getView()).get(0).btnShare.isShown());
        assertEquals(View.GONE, new FeedView(home, Robolectric.buildAttributeSet().build()).btnShare.getVisibility());

        // A FeedView built from a context alone shares through a started activity that carries its
        // name as EXTRA_TEXT, not through the share dialog.
        FeedView post = new FeedView(home);
        post.setName(P101);
        post.btnShare.performClick();
        assertEquals(P101, shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The comment screen lists the post's comments; an empty comment is not sent, a sent one shows on return. */
    @Test
    public void commentIsSentAndShownOnReturn() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        row(list, 0).findViewById(R.id.layoutComment).performClick();
        FragmentViewComment comments = (FragmentViewComment) shown();
        LinearLayout layoutCommentList = comments.getView().findViewById(R.id.layoutCommentList);
        // Topic 101 starts with two comments, matched by text in any order.
        waitUntil("the comments", () -> layoutCommentList.getChildCount() == 2);
        assertTrue(texts(layoutCommentList).containsAll(Arrays.asList("เยี่ยมมากค่ะ", "ครั้งหน้าชวนด้วยครับ")));

        // Tapping the input on the list screen opens a separate writing screen, whose view is held
        // as write.
        comments.getView().findViewById(R.id.inputComment).performClick();
        View write = shown().getView();
        ((EditText) write.findViewById(R.id.inputComment)).setText("   ");
        write.findViewById(R.id.btnSendComment).performClick();
        // Blank input is not sent, so no request starts and the progress bar stays GONE.
        assertEquals(View.GONE, write.findViewById(R.id.progressBar).getVisibility());

        ((EditText) write.findViewById(R.id.inputComment)).setText("ขอไปด้วยคน");
        write.findViewById(R.id.btnSendComment).performClick();
        // The answer shows a dialog; its OK returns to the list, which reloads and shows the new
        // comment, and the server then holds three comments for 101.
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != null);
        confirm();
        LinearLayout shownList = shown().getView().findViewById(R.id.layoutCommentList);
        waitUntil("the new comment", () -> texts(shownList).contains("ขอไปด้วยคน"));
        assertEquals(3, server.state().commentTexts(101).size());
    }

    /** My comment's menu deletes it; another's opens the report with the server's reasons. */
    @Test
    public void myCommentIsDeletedAndAnotherIsReported() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        row(list, 0).findViewById(R.id.layoutComment).performClick();
        LinearLayout layoutCommentList = shown().getView().findViewById(R.id.layoutCommentList);
        waitUntil("the comments", () -> layoutCommentList.getChildCount() == 2);

        // Child 0 is somying's own comment, so its menu offers delete; after it goes, the other
        // member's comment moves to index 0 and its menu offers report.
        CommentView mine = (CommentView) layoutCommentList.getChildAt(0);
        mine.findViewById(R.id.btnReport).performClick();
        assertEquals(home.getString(R.string.fragment_report_btn_delete), mine.btnReportMenu.getText().toString());
        mine.btnReportMenu.performClick();
        confirm();
        waitUntil("the deletion", () -> layoutCommentList.getChildCount() == 1);
        assertEquals(Arrays.asList("ครั้งหน้าชวนด้วยครับ"), server.state().commentTexts(101));

        CommentView other = (CommentView) layoutCommentList.getChildAt(0);
        other.findViewById(R.id.btnReport).performClick();
        assertEquals(home.getString(R.string.fragment_report_btn_comment_report), other.btnReportMenu.getText().toString());
        other.btnReportMenu.performClick();
        RadioGroup reasons = shown().getView().findViewById(R.id.radioGroup);
        // The reasons come from the server into the RadioGroup, and the last one is chosen.
        waitUntil("the reasons", () -> texts(reasons).equals(Arrays.asList("คำหยาบคาย", "สแปม", "กลั่นแกล้งผู้อื่น")));
        ((RadioButton) reasons.getChildAt(reasons.getChildCount() - 1)).setChecked(true);
        shown().getView().findViewById(R.id.btnReport).performClick();
        // Sending returns to the comment list; the stored report names kind comment, target 2 and
        // the chosen reason.
        waitUntil("the return", () -> shown() instanceof FragmentViewComment);
        JsonObject report = server.state().reports().get(0);
        assertEquals("comment", report.get("kind").getAsString());
        assertEquals("2", report.get("target_id").getAsString());
        assertEquals("กลั่นแกล้งผู้อื่น", report.get("incorrect_name").getAsString());
    }

    /** Back before the comments arrive leaves the feed; after a deletion the next page shows every later comment. */
    @Test
    public void commentsPageOnAfterADeletion() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        row(list, 0).findViewById(R.id.layoutComment).performClick();
        // Back right after opening the comment screen, before its comments load; a second later
        // the feed must still be shown, so the late answer does not bring the comment screen back.
        home.onBackPressed();
        long later = System.currentTimeMillis() + 1000;
        waitUntil("a moment", () -> System.currentTimeMillis() > later);
        assertTrue(shown() instanceof FragmentCardView);

        // Ten comments are posted straight through CommentCreateAPI with the stored member id and
        // token, giving 101 twelve comments, more than one ten-comment page.
        AppPreference me = new AppPreference(home);
        for (int i = 1; i <= 10; i++) {
            CommentCreateAPI api = new CommentCreateAPI();
            api.setMemberID(me.getUserID());
            api.setToken(me.getTokenLogin());
            api.setTopicID("101");
            api.setComment("c" + i);
            api.execute("");
        }
        waitUntil("the new comments", () -> server.state().commentTexts(101).size() == 12);
        row(list, 0).findViewById(R.id.layoutComment).performClick();
        View screen = shown().getView();
        LinearLayout layoutCommentList = screen.findViewById(R.id.layoutCommentList);
        // The first page shows ten of the twelve, and deleting somying's comment leaves nine
        // shown.
        waitUntil("the first page", () -> layoutCommentList.getChildCount() == 10);
        CommentView mine = (CommentView) layoutCommentList.getChildAt(0);
        mine.findViewById(R.id.btnReport).performClick();
        mine.btnReportMenu.performClick();
        confirm();
        waitUntil("the deletion", () -> layoutCommentList.getChildCount() == 9);

        ScrollView scrollView = screen.findViewById(R.id.scrollView);
        // Scrolling to the bottom of the scroll view's child and dispatching the scroll-changed
        // callback by reflection runs the screen's scroll listener, which asks for the next page.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitUntil("the next page", () -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Eleven comments remain after the deletion; nine stayed shown and the next page adds the
        // last two, so indices 8 to 10 hold c8, c9 and c10, none skipped or shown twice.
        assertEquals(11, layoutCommentList.getChildCount());
        assertEquals(Arrays.asList("c8", "c9", "c10"), Arrays.asList(texts(layoutCommentList.getChildAt(8)).get(1),
                texts(layoutCommentList.getChildAt(9)).get(1), texts(layoutCommentList.getChildAt(10)).get(1)));
    }

    /** Another's post is reported with the post reasons, once confirmed. */
    @Test
    public void postIsReportedWithAReason() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        // The post menu on row 0 opens the report screen with four post reasons; the one third
        // from last is chosen.
        menu(row(list, 0), R.id.btnReport);
        RadioGroup reasons = shown().getView().findViewById(R.id.radioGroup);
        waitUntil("the reasons", () -> texts(reasons).size() == 4);
        ((RadioButton) reasons.getChildAt(reasons.getChildCount() - 3)).setChecked(true);
        shown().getView().findViewById(R.id.btnReport).performClick();
        // Nothing is sent before the confirmation's OK; the report then holds kind topic, target
        // 101 and the reason's id and name.
        assertTrue(server.state().reports().isEmpty());
        confirm();
        waitUntil("the return", () -> shown() instanceof FragmentCardView);
        JsonObject report = server.state().reports().get(0);
        assertEquals(Arrays.asList("topic", "101", "2", "สแปมหรือโฆษณา"), Arrays.asList(report.get("kind").getAsString(),
                report.get("target_id").getAsString(), report.get("incorrect_id").getAsString(), report.get("incorrect_name").getAsString()));

        // The comment screen's menu reports the post with the same reasons.
        waitForFeed();
        // The list is looked up again, since the feed shown after the report's return may have
        // rebuilt its view.
        row(home.findViewById(R.id.listView), 0).findViewById(R.id.layoutComment).performClick();
        shown().getView().findViewById(R.id.imgMenu).performClick();
        shown().getView().findViewById(R.id.btnReport).performClick();
        RadioGroup again = shown().getView().findViewById(R.id.radioGroup);
        waitUntil("the reasons", () -> texts(again).size() == 4);
        assertEquals("สแปมหรือโฆษณา", texts(again).get(1));

        // Back before the report's answer: the report is stored and the comment screen stays.
        View progressBar = shown().getView().findViewById(R.id.progressBar);
        // Back is pressed right after confirming, while the report is still in flight; once the
        // progress bar hides, the comment screen must still be shown and both reports stored.
        shown().getView().findViewById(R.id.btnReport).performClick();
        confirm();
        home.onBackPressed();
        waitUntil("the report's answer", () -> progressBar.getVisibility() == View.GONE);
        assertTrue(shown() instanceof FragmentViewComment);
        assertEquals(2, server.state().reports().size());
    }

    /** A second screen of the same member acts first: the comment screens show the server's refusals. */
    @Test
    public void refusalsOfTheServerAreShown() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        row(list, position(list, "สมัครจิตอาสาครั้งแรก")).findViewById(R.id.layoutComment).performClick();
        View comment = shown().getView();
        // A second Home shares the stored log-in, so it acts as the same member from another
        // screen.
        Home second = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView secondList = second.findViewById(R.id.listView);
        waitUntil("the second feed", () -> secondList.getAdapter().getItemCount() == 10);
        row(secondList, position(secondList, "สมัครจิตอาสาครั้งแรก")).findViewById(R.id.layoutLike).performClick();
        waitUntil("the like", () -> server.state().likeCount(107) == 1);
        // The first screen still shows no like on 107; its tap is refused because the second
        // screen liked first, and the count stays 0.
        comment.findViewById(R.id.layoutLike).performClick();
        waitUntil("the refusal", () -> "คุณถูกใจโพสต์นี้แล้ว".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(comment, R.id.txtLike));

        home.onBackPressed();
        waitForFeed();
        RecyclerView again = home.findViewById(R.id.listView);
        row(again, position(again, "ภาพบรรยากาศหลังเลิกงาน")).findViewById(R.id.layoutComment).performClick();
        shown().getView().findViewById(R.id.inputComment).performClick();
        View write = shown().getView();
        // The second screen deletes 105 while the writing screen is open, so the send brings the
        // server's refusal and the writing screen, FragmentComment, stays shown.
        menu(row(secondList, position(secondList, "ภาพบรรยากาศหลังเลิกงาน")), R.id.btnDelete);
        confirm();
        waitUntil("the deletion", () -> server.state().topic(105) == null);
        ((EditText) write.findViewById(R.id.inputComment)).setText("สวยมาก");
        write.findViewById(R.id.btnSendComment).performClick();
        waitUntil("the refusal", () -> "ไม่พบโพสต์นี้".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof FragmentComment);
    }

    /** My post goes once confirmed; the rows after it keep their own save marks and menus. */
    @Test
    public void myPostIsDeletedAndTheRowsBelowKeepTheirMarks() throws Exception {
        RecyclerView list = openFeed("somying@example.com", "somying1234");
        // Row 1 holds somying's own post 104, so its menu offers delete.
        View mine = row(list, 1);
        assertEquals("ทำอาหารแจกที่ลานคนเมือง", texts(mine).get(2));
        menu(mine, R.id.btnDelete);
        confirm();
        // The row leaves the adapter once the deletion succeeds, and topic 104 is gone from the
        // server.
        waitUntil("the row to go", () -> list.getAdapter().getItemCount() == 9);
        assertEquals(null, server.state().topic(104));
        assertFalse(rows(list).toString().contains("ทำอาหารแจกที่ลานคนเมือง"));

        // Rows that moved up after the deletion must keep their own save marks and menu items, not
        // those of the row that sat there before.
        assertEquals(R.mipmap.save_02, imageOf(row(list, position(list, "ปลูกป่าชายเลน")), R.id.btnSave));
        assertEquals(R.mipmap.save_01, imageOf(row(list, position(list, "ทำความสะอาดคลองแม่ข่า")), R.id.btnSave));
        View next = row(list, 1);
        assertEquals(P102, texts(next).get(2));
        next.findViewById(R.id.btnMenu).performClick();
        assertTrue(next.findViewById(R.id.btnReport).isShown());
        // Row 1 now holds somchai's 102, so its menu offers report but neither delete nor the
        // visibility setting.
        assertFalse(next.findViewById(R.id.btnDelete).isShown() || next.findViewById(R.id.btnVisibleStatus).isShown());
    }

    /** Somchai makes his friends' post 102 his alone: the server hides it from somying's friends feed. */
    @Test
    public void postVisibilityIsSetAndTheFeedsFollowIt() throws Exception {
        // Logged in as somchai, whose own posts' menus include the visibility setting.
        RecyclerView list = openFeed("somchai@example.com", "somchai1234");
        menu(row(list, position(list, P102)), R.id.btnVisibleStatus);
        View setting = shown().getView();
        // ic_check_01 marks the chosen option: 102 starts with me-and-friends checked, and
        // choosing only me stores permission 3 on the server.
        assertEquals(R.mipmap.ic_check_01, imageOf(setting, R.id.btnMeAndFriend));
        setting.findViewById(R.id.layoutOnlyMe).performClick();
        assertEquals(R.mipmap.ic_check_01, imageOf(setting, R.id.btnOnlyMe));
        waitUntil("the permission", () -> server.state().topic(102).get("permission").getAsString().equals("3"));

        // The log-in button logs out after a confirmation; the stored volunteer flag turning 0
        // marks the end of the log-out.
        home.findViewById(R.id.btnLogin).performClick();
        confirm();
        waitUntil("the log-out", () -> new AppPreference(home).getIsVolunteer().equals("0"));
        // openFeed builds a new guest Home and logs somying in, replacing controller and home; her
        // friends tab then shows 101 alone.
        RecyclerView other = openFeed("somying@example.com", "somying1234");
        home.findViewById(R.id.txtFriendPost).performClick();
        waitUntil("the friends' posts", () -> other.getAdapter().getItemCount() == 1);
        assertEquals(P101, texts(row(other, 0)).get(2));
    }
}
