/*
 * Gives each connection test a freshly started server, plus helpers that run an API task to its
 * answer. answer() finds the task's setListener by reflection and hands it a dynamic proxy. The
 * proxy records the post-execute answer and the thread of every pre-execute call. answer() then
 * executes the task and idles the Robolectric main looper until the answer appears or ten seconds
 * pass. run(), login() and values() build on it for parsing, logging in and pulling ids.
 */
package th.or.galrilix.royaljitarsa.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import th.or.galrilix.royaljitarsa.server.JitarsaServer;
import th.or.galrilix.royaljitarsa.utils.MD5;
import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Starts the server stand-in in-process for each test, and runs an API class against it: the
 * task is executed as the screens do, and the main looper idles until its listener gets the answer.
 */
abstract class ServerTestBase {

    /**
     * Replaced before every test and stopped after it, so no server state carries from one test to
     * the next. Subclasses read it directly, for example lastOtp.
     */
    JitarsaServer server;

    @Before
    public void startServer() throws Exception {
        server = new JitarsaServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Executes the task with a listener that keeps the post-execute answer, and returns it parsed. */
    static JSONObject run(AsyncTask<String, ?, String> task) throws Exception {
        return new JSONObject(answer(task));
    }

    /**
     * Executes the task as the screens do and returns its post-execute answer. The pre-execute
     * callback must have run once, on the main thread, where the screens show their progress bar.
     */
    static String answer(AsyncTask<String, ?, String> task) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        List<Thread> preThreads = new CopyOnWriteArrayList<>();
        Method setListener = null;
        for (Method m : task.getClass().getMethods()) {
            // If the task has no public setListener, this stays null and the next line throws
            // NullPointerException.
            setListener = m.getName().equals("setListener") ? m : setListener;
        }
        // The listener interface is the first parameter type of setListener, and the proxy
        // implements only that interface.
        Class<?> type = setListener.getParameterTypes()[0];
        setListener.invoke(task, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            // Callbacks are matched by name suffix, so any method ending in PostExecuteConcluded
            // counts. Its first argument is taken as the answer string.
            if (m.getName().endsWith("PostExecuteConcluded")) {
                answer.set((String) args[0]);
            } else if (m.getName().endsWith("PreExecuteConcluded")) {
                // Records the calling thread of each pre-execute callback. The list is
                // copy-on-write because the proxy may be called from a thread other than the
                // test's.
                preThreads.add(Thread.currentThread());
            }
            // Object methods such as equals, hashCode and toString are forwarded to the
            // AtomicReference so that the proxy can be compared or printed. Every listener
            // callback returns null, which suits void methods.
            return m.getDeclaringClass() == Object.class ? m.invoke(answer, args) : null;
        }));
        task.execute("");
        // Idling runs the callbacks posted to the main looper, and the 20 ms sleep gives
        // background work time to progress. The loop gives up after 10000 ms.
        for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A missing answer fails here with the task's class name, rather than as a JSON parse
        // error later.
        assertNotNull("no answer from " + task.getClass().getSimpleName(), answer.get());
        // Exactly one pre-execute call, made on the main looper's thread, is required. No call at
        // all, or a call from another thread, fails with the task name as the message.
        assertEquals(task.getClass().getSimpleName(), Collections.singletonList(Looper.getMainLooper().getThread()), preThreads);
        return answer.get();
    }

    /** Logs in as the app does (MD5 of password + SALT) and returns LoginAPI's data. */
    static JSONObject login(String email, String password) throws Exception {
        LoginAPI login = new LoginAPI();
        login.setUsername(email);
        login.setPassword(new MD5().MD5(password + MyConfiguration.SALT));
        // Returns only the data object, from which callers read member_id, email and token_login.
        return run(login).getJSONObject("data");
    }

    /** The values of one key across the items of an array. */
    static List<String> values(JSONArray items, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            // optString gives numbers in string form, so ids compare as "101", and a missing key
            // gives an empty string.
            out.add(items.optJSONObject(i).optString(key));
        }
        return out;
    }
}
