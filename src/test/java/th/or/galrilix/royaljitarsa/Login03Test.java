/*
 * Tests the log-in screen, Login03, by reaching it from a guest Home's log-in button, filling in
 * the email and password, and tapping log in. After that, each test checks where the app goes and
 * what AppPreference holds. A correct password must finish Login03 and start Home. It must also
 * store the member's id, a non-empty token and a volunteer flag other than "0", after which Home's
 * log-in row reads as log-out. A wrong password must raise a dialog with the server's text and
 * leave the stored id empty.
 */
package th.or.galrilix.royaljitarsa;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import th.or.galrilix.royaljitarsa.utils.AppPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class Login03Test extends AppTestBase {

    /** A guest's "log in" in Home's menu opens Login03. */
    private Login03 openLogin03() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btnLogin).performClick();
        // getNextStartedActivity returns the intent Home really started, so Login03 is built from
        // the app's own intent rather than a hand-made one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Login03.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Login03.class, intent).setup().get();
    }

    private void logIn(Login03 login, String email, String password) {
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void seedMemberLogsInAndLandsInHome() throws Exception {
        final Login03 login = openLogin03();
        logIn(login, "somying@example.com", "somying1234");

        // The log-in answer comes back later, so asserting at once would run before Login03 has
        // reacted.
        waitUntil("Login03 to finish", login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
        AppPreference appPreference = new AppPreference(login);
        // somying is seed member 2.
        assertEquals("2", appPreference.getUserID());
        assertFalse(appPreference.getTokenLogin().isEmpty());
        assertFalse(appPreference.getIsVolunteer().equals("0"));

        // Home is built from the intent Login03 started, so it is the screen the app itself would
        // show next.
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        assertEquals(home.getString(R.string.home_menu_logout), ((TextView) home.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login03 login = openLogin03();
        logIn(login, "somying@example.com", "wrong-password");

        waitUntil("the alert", () -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("อีเมลหรือรหัสผ่านไม่ถูกต้อง", message.getText().toString());
        assertEquals("", new AppPreference(login).getUserID());
    }
}
