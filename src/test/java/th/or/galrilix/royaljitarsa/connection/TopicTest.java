/*
 * Exercises likes, favourites and comments as malee against a fresh server. logIn runs before each
 * test and keeps her member id and token in fields that the private helpers read. Each action is
 * confirmed by a follow-up read: the feed for the like count, the favourite list, and the comment
 * list of post 104.
 */
package th.or.galrilix.royaljitarsa.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Likes, favourites and comments on the seed topics, as member 4 (malee). */
@RunWith(RobolectricTestRunner.class)
public class TopicTest extends ServerTestBase {

    /**
     * Set before each test. like(), favorites() and comments() always act as this member, while
     * deleteComment takes its caller as arguments.
     */
    private String id, token;

    @Before
    public void logIn() throws Exception {
        JSONObject me = login("malee@example.com", "malee1234");
        id = me.getString("member_id");
        token = me.getString("token_login");
    }

    /** Post 101 has two likes; malee's counts once, and the feed then shows it liked (like_status false). */
    @Test
    public void likeCountsOncePerMember() throws Exception {
        assertEquals(200, like("101").getInt("status"));
        JSONObject twice = like("101");
        // A second like from the same member is refused with 409.
        assertEquals(409, twice.getInt("status"));
        // Like refusals explain themselves in status_detail, where the account calls use message.
        assertFalse(twice.getString("status_detail").isEmpty());

        FeedAPI feed = new FeedAPI();
        feed.setMemberID(id);
        feed.setToken(token);
        // Only the first feed item is read, so the test relies on 101 coming first in malee's
        // feed.
        JSONObject post = run(feed).getJSONArray("content").getJSONObject(0);
        assertEquals(101, post.getInt("id"));
        // The two existing likes plus malee's make 3, and the count arrives as a string.
        assertEquals("3", post.getString("like_count"));
        assertFalse(post.getBoolean("like_status"));
    }

    @Test
    public void favouriteIsAddedListedAndDeleted() throws Exception {
        AddFavoriteAPI add = new AddFavoriteAPI();
        add.setMemberID(id);
        add.setToken(token);
        // The favourite names news 3 with its title, and the list must return both as sent.
        add.setNewsID("3");
        add.setNewsTitle("บริจาคโลหิต");
        assertEquals(200, run(add).getInt("status"));

        JSONArray saved = favorites();
        // Exactly one entry means malee started with no favourites.
        assertEquals(1, saved.length());
        assertEquals("3", saved.getJSONObject(0).getString("news_id"));
        assertEquals("บริจาคโลหิต", saved.getJSONObject(0).getString("news_title"));

        DeleteFavoriteAPI delete = new DeleteFavoriteAPI();
        delete.setMemberID(id);
        delete.setToken(token);
        // The delete names the favourite's own id from the list, not the news id "3".
        delete.setFavoriteID(saved.getJSONObject(0).getString("id"));
        assertEquals(200, run(delete).getInt("status"));
        // Reading the list again and finding 0 entries confirms the delete.
        assertEquals(0, favorites().length());
    }

    /** A comment on somying's post 104 is listed; only its author may delete it. */
    @Test
    public void commentIsAddedAndDeletedByItsAuthorOnly() throws Exception {
        CommentCreateAPI create = new CommentCreateAPI();
        create.setMemberID(id);
        create.setToken(token);
        create.setTopicID("104");
        create.setComment("ขอไปช่วยด้วยคน");
        assertEquals(200, run(create).getInt("status"));

        JSONArray listed = comments();
        // The new comment is expected last. The list must therefore be in creation order, and post
        // 104 must have held at most nine comments before, since the list is capped at ten.
        assertEquals("ขอไปช่วยด้วยคน", listed.getJSONObject(listed.length() - 1).getString("description"));
        String commentID = listed.getJSONObject(listed.length() - 1).getString("id");

        JSONObject somying = login("somying@example.com", "somying1234");
        // somying owns post 104 but not the comment, and she gets 403. Owning the post does not
        // grant deleting its comments.
        assertEquals(403, deleteComment(somying.getString("member_id"), somying.getString("token_login"), commentID).getInt("status"));
        assertEquals(200, deleteComment(id, token, commentID).getInt("status"));
        // An index below 0 means the id is gone from the first ten comments.
        assertTrue(values(comments(), "id").indexOf(commentID) < 0);
    }

    private JSONObject like(String topicID) throws Exception {
        LikePostAPI like = new LikePostAPI();
        like.setMemberID(id);
        like.setToken(token);
        like.setTopicID(topicID);
        return run(like);
    }

    private JSONArray favorites() throws Exception {
        FavoriteAPI list = new FavoriteAPI();
        list.setMemberID(id);
        list.setToken(token);
        // A limit of 1000 at offset 0 is meant to read the whole list in one call.
        list.setLimit("1000");
        list.setOffset("0");
        return run(list).getJSONArray("data");
    }

    private JSONArray comments() throws Exception {
        CommentAPI list = new CommentAPI();
        list.setMemberID(id);
        list.setToken(token);
        list.setTopicID("104");
        // Ten at offset 0, so only the first page of comments is ever read.
        list.setLimit("10");
        list.setOffset("0");
        return run(list).getJSONArray("data");
    }

    /**
     * Static, and it takes the caller's id and token, so another member's attempt can be tried.
     */
    private static JSONObject deleteComment(String memberID, String token, String commentID) throws Exception {
        DeleteCommentAPI delete = new DeleteCommentAPI();
        delete.setMemberID(memberID);
        delete.setToken(token);
        delete.setCommentID(commentID);
        return run(delete);
    }
}
