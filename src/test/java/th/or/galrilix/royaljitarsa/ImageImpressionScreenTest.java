/*
 * Tests Home's impression-image gallery and the pager one of its images opens. The first test
 * walks one flow in order: open the gallery from btnImage, wait for four thumbnails in two
 * columns, and open one in the pager. It then downloads the shown image through a confirm dialog,
 * pauses and resumes to see the pager advance again, and skips. The second test leaves the gallery
 * before its answer arrives. It expects that answer to hide the progress bar of the screen that
 * was left.
 */
package th.or.galrilix.royaljitarsa;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's images: the gallery of the server's impression images and the pager one of them opens. */
public class ImageImpressionScreenTest extends AppTestBase {

    @Test
    public void galleryOpensAnImageThatAdvancesAndDownloadsTheShownOne() throws Exception {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        home.findViewById(R.id.btnImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup left = home.findViewById(R.id.layoutLeft), right = home.findViewById(R.id.layoutRight);
        // The thumbnails are split between layoutLeft and layoutRight; only their sum is fixed at
        // four.
        waitUntil("the four images", () -> left.getChildCount() + right.getChildCount() == 4);

        // The first thumbnail in the right column opens the pager at index 1.
        right.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = home.findViewById(R.id.viewPager);
        assertEquals(1, viewPager.getCurrentItem());
        // One indicator child per image.
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.indicator)).getChildCount());
        // The pager moves on by itself, from 1 to 2.
        waitUntil("the next image", () -> viewPager.getCurrentItem() == 2);

        // The first dialog is cancelled and a second one confirmed. Only the OK path may queue a
        // download, so exactly one request is expected.
        home.findViewById(R.id.btnDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        home.findViewById(R.id.btnDownload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The request is for the image shown at index 2, impression3.png, under
        // MyConfiguration.DOMAIN.
        assertEquals(MyConfiguration.DOMAIN + "/img/impression3.png", shadowOf(downloads.getRequest(0)).getUri().toString());

        // Another app over this one, then back: the images advance again.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // The index is read after the stop. The wait below passes only if the resume starts the
        // pager moving again.
        int shown = viewPager.getCurrentItem();
        controller.start().resume();
        waitUntil("the next image again", () -> viewPager.getCurrentItem() != shown);

        // Skip starts Home again.
        home.findViewById(R.id.txtSkip).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.class.getName(), intent.getComponent().getClassName());
    }

    /** The gallery's answer comes after the user has gone to another menu row: it is dropped. */
    @Test
    public void galleryLeftBeforeItsAnswerIsDropped() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btnImage).performClick();
        // Running the pending transaction creates the gallery fragment and its progress bar before
        // the switch, so the answer arrives at a screen no longer shown.
        home.getSupportFragmentManager().executePendingTransactions();
        View progressBar = home.findViewById(R.id.progressBar);
        home.findViewById(R.id.btnHowToPlay).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // Passes when the late answer hides the progress bar of the gallery that was left.
        waitUntil("the gallery's answer", () -> progressBar.getVisibility() == View.GONE);
    }
}
