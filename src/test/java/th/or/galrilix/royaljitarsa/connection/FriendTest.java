/*
 * Follows one friend request from both members' sides, using FriendAPI listings filtered by
 * relation status. friends() sends the caller's own log-in data, so the same relation appears
 * under a different status on each side. After the add, somying sees 3 under status 2 and prasert
 * sees 2 under status 3. After the accept, both see each other under status 4, alongside member 1.
 */
package th.or.galrilix.royaljitarsa.connection;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** A friend request from somying (2) to prasert (3), who were not friends, then its accept. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest extends ServerTestBase {

    @Test
    public void requestThenAcceptIsSeenFromBothSides() throws Exception {
        JSONObject somying = login("somying@example.com", "somying1234"), prasert = login("prasert@example.com", "prasert1234");
        AddFriendAPI add = new AddFriendAPI();
        add.setMemberID("2");
        add.setToken(somying.getString("token_login"));
        add.setFriendID("3");
        // A 200 on the add alone does not prove much; the two listings below confirm that the
        // request exists on both sides.
        assertEquals(200, run(add).getInt("status"));
        assertEquals(Collections.singletonList("3"), friends(somying, "2"));
        assertEquals(Collections.singletonList("2"), friends(prasert, "3"));

        AcceptFriendAPI accept = new AcceptFriendAPI();
        accept.setMemberID("3");
        accept.setToken(prasert.getString("token_login"));
        // The accept is sent by prasert (3) and names the requester (2), the reverse of the add.
        accept.setFriendID("2");
        assertEquals(200, run(accept).getInt("status"));
        // Each side's status 4 list holds member 1, who was already a friend, plus the new friend,
        // in that order.
        assertEquals("[1, 3]", friends(somying, "4").toString());
        assertEquals("[1, 2]", friends(prasert, "4").toString());
    }

    /** The member ids whose relation to me is status (2 I asked, 3 they asked me, 4 friends). */
    private static List<String> friends(JSONObject me, String status) throws Exception {
        FriendAPI list = new FriendAPI();
        list.setMemberID(me.getString("member_id"));
        list.setToken(me.getString("token_login"));
        list.setEmail(me.getString("email"));
        list.setStatus(status);
        // Friend lists come back under "data", not under "content" as the feeds do.
        return values(run(list).getJSONArray("data"), "member_id");
    }
}
