/*
 * Starts single activities straight from an Intent and checks what each shows or passes on. start
 * points any intent at the class it builds, so a test only supplies extras. The photo-picker test
 * runs FilePickerActivity itself, then hands the picker's result code and data back to the screen
 * with receiveResult. The share test reads what the screen gave the share dialog from the static
 * ShareDialog.lastShared.
 */
package th.or.galrilix.royaljitarsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import droidninja.filepicker.FilePickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens started by an Intent: the post-finish page, the test screen with its photo picker
 * and the Facebook share test.
 */
public class IntentScreensTest extends AppTestBase {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component the intent had, and setup runs create, start and resume
        // before the activity is returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void postFinishPageShowsTheMessageAndClosesOnOk() {
        PostFinishPage page = start(PostFinishPage.class, new Intent().putExtra("title", "โพสต์").putExtra("message", "โพสต์ของคุณถูกส่งแล้ว"));
        assertEquals("โพสต์ของคุณถูกส่งแล้ว", ((TextView) page.findViewById(R.id.txtMessage)).getText().toString());

        // OK closes the page.
        page.findViewById(R.id.btnOK).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void testEverythingShowsItsValuesAndLogsThePickedPhoto() throws Exception {
        // An empty file under the public pictures directory gives the picker a row to choose. It
        // has to exist before the screen and the picker start.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "walk.png");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());
        TestEverything screen = start(TestEverything.class, new Intent());
        // The two texts and the spinner's eight entries are fixed values the screen sets when it
        // is created.
        assertEquals("com.android.providers.media.documents", ((TextView) screen.findViewById(R.id.txt02)).getText().toString());
        assertEquals("/document/image:1026", ((TextView) screen.findViewById(R.id.txt03)).getText().toString());
        assertEquals(8, ((Spinner) screen.findViewById(R.id.spinner)).getAdapter().getCount());

        screen.findViewById(R.id.btnSelectImage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The screen starts the picker for a result with request code 233.
        assertEquals(233, request.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView rows = picker.getListView();
        // Tapping the first row picks the file, and the picker sets its result.
        rows.performItemClick(null, 0, 0);
        // receiveResult matches the original request by its intent and delivers the picker's
        // result to the screen.
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The screen logs each picked path under the tag TestEverything with its index. Index 0 is
        // the one file created above.
        assertTrue(ShadowLog.getLogsForTag("TestEverything").stream()
                .anyMatch(log -> log.msg.equals("photoPaths 0: " + picture.getAbsolutePath())));
    }

    @Test
    public void testShareFacebookHandsItsLinkToTheShareDialog() {
        // lastShared is static, so it is cleared first; otherwise a value left by an earlier test
        // could satisfy the checks.
        ShareDialog.lastShared = null;
        TestShareFacebook screen = start(TestShareFacebook.class, new Intent());
        screen.findViewById(R.id.btnShared).performClick();

        ShareLinkContent shared = (ShareLinkContent) ShareDialog.lastShared;
        // The link and quote are the values the screen builds into its ShareLinkContent.
        assertEquals("https://share.example/image", shared.getContentUrl().toString());
        assertEquals("image test", shared.getQuote());
    }
}
