/*
 * Runs each listed API task once through answer() against a fresh server. The test passes only if
 * every task reaches its post-execute callback within ten seconds, after one pre-execute call on
 * the main thread. The answers themselves are not inspected. The tasks are built with no setters,
 * so each one sends its default fields.
 */
package th.or.galrilix.royaljitarsa.connection;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The API tasks that no other connection test runs, each executed as the screens do: answer()
 * fails unless the pre-execute callback ran once, on the main thread, before the answer came.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest extends ServerTestBase {

    @Test
    public void preExecuteRunsOnceOnTheMainThread() throws Exception {
        for (AsyncTask<String, ?, String> task : Arrays.<AsyncTask<String, ?, String>>asList(
                new DeleteTopicAPI(), new GetFriendAPI(), new GetOTPAPI(), new IncorrectCommentAPI(),
                new ListPostAllAPI(), new ReportCommentAPI(), new RequestVerifyAPI(), new DistrictAPI(),
                new GetFriendProfileAPI(), new JoinAPI(), new ListPostUserAPI(), new ReportTopicAPI(),
                new VerifyJitarsaAPI(), new EditSkillAPI(), new ForgetPasswordAPI(), new GetFriendRequestAPI(),
                new IncorrectAPI(), new RequestFriendAPI(), new GetAlbumAPI(), new GetImageImpressionAPI(),
                new ProjectDetailAPI(), new LoginFacebookAPI(), new MyStorageAPI(), new NotificationCountAPI(),
                new OrganizationAPI())) {
            // The tasks run one after another. The first failure stops the loop, and its message
            // names that task's class.
            answer(task);
        }
    }
}
