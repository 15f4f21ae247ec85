package th.or.galrilix.royaljitarsa;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import th.or.galrilix.royaljitarsa.server.JitarsaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server stand-in in this JVM, and waits for the app's answers.
 * A free port is chosen once and set as "jitarsa.port" for MyConfiguration; the server takes the
 * port MyConfiguration holds, so it matches the app's even where MyConfiguration was loaded before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected JitarsaServer server;

    @Before
    public void startServer() throws IOException {
        if (System.getProperty("jitarsa.port") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("jitarsa.port", String.valueOf(socket.getLocalPort()));
            }
        }
        server = new JitarsaServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done says so, for at most 15 s (AsyncTasks reach the server). */
    protected static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            list.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return list;
    }
}
