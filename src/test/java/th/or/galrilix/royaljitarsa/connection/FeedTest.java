/*
 * Checks which posts each member's feeds return, and how the project list pages and searches.
 * Members log in first because every feed task needs a member id with its token. Ids are pulled
 * out with values(), which keeps the server's order, so the toString comparisons check order as
 * well as content.
 */
package th.or.galrilix.royaljitarsa.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Who sees which post, and the project lists. Somchai (1) posted 101 for everyone, 102 for his
 * friends and 103 for himself; somying (2) is his friend, malee (4) is not.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends ServerTestBase {

    @Test
    public void feedsShowPostsByPermissionAndFriendship() throws Exception {
        // Both members log in, but only their tokens are read. Their member ids are written as the
        // literals 2 and 4.
        JSONObject somying = login("somying@example.com", "somying1234"), malee = login("malee@example.com", "malee1234");
        FeedAPI all = new FeedAPI();
        all.setMemberID("4");
        all.setToken(malee.getString("token_login"));
        List<String> seenByMalee = values(run(all).getJSONArray("content"), "id");
        // malee is not somchai's friend, so the everyone-feed must hold 101 but neither the
        // friends-only 102 nor the private 103.
        assertTrue(seenByMalee.contains("101") && !seenByMalee.contains("102") && !seenByMalee.contains("103"));

        FriendFeedAPI friends = new FriendFeedAPI();
        friends.setMemberID("2");
        friends.setToken(somying.getString("token_login"));
        // somying, a friend, gets 101 then 102 in her friend feed, and never 103.
        assertEquals("[101, 102]", values(run(friends).getJSONArray("content"), "id").toString());

        ProfileFeedAPI profile = new ProfileFeedAPI();
        profile.setMemberID("4");
        profile.setToken(malee.getString("token_login"));
        // malee views somchai's profile (id 1) and only the public post comes back.
        profile.setProfileID("1");
        assertEquals("[101]", values(run(profile).getJSONArray("content"), "id").toString());
    }

    /** Ten home projects a page, here four: pages don't overlap; a keyword searches every category. */
    @Test
    public void projectsArePagedAndSearchedByKeyword() throws Exception {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. The month is not zero-padded, so the third
        // month gives year + "-3".
        String month = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1);
        // The limit is 4, so offset 0 is page one and offset 4 is page two. Expecting 4 then 2
        // items means six home projects this month.
        JSONArray first = projects(MyConfiguration.CATEGORY_HOME_ID, month, "0", ""), second = projects(MyConfiguration.CATEGORY_HOME_ID, month, "4", "");
        assertEquals(4, first.length());
        assertEquals(2, second.length());
        List<String> ids = values(first, "id");
        ids.addAll(values(second, "id"));
        // Six distinct ids across the two pages prove the pages do not overlap.
        assertEquals(6, ids.stream().distinct().count());

        // Category "0" with an empty month searches everything. The keyword matches projects 1 and
        // 8, which sit in categories 1 and 2.
        JSONArray found = projects("0", "", "0", "ปลูกป่า");
        assertEquals("[1, 8]", values(found, "id").toString());
        assertEquals("[1, 2]", values(found, "category_id").toString());
    }

    /**
     * Every call is fixed at limit 4, so callers only choose the category, month, offset and
     * keyword.
     */
    private static JSONArray projects(String category, String month, String offset, String keyword) throws Exception {
        ProjectAPI projects = new ProjectAPI();
        projects.setUserID("0");
        projects.setCategoryID(category);
        projects.setDate(month);
        projects.setLimit("4");
        projects.setOffset(offset);
        projects.setKeyword(keyword);
        return run(projects).getJSONArray("content");
    }
}
