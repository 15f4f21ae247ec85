/*
 * Starts the app the way a launcher would and reports what it shows. start asks the package
 * manager for MAIN/LAUNCHER activities, requires exactly one, and builds it under Robolectric with
 * that intent. It waits until filledList finds a list with rows, then idles for about a second.
 * Finally it draws the decor view to a PNG when native graphics mode is on, and prints every text
 * on screen.
 */
package th.or.galrilix.royaljitarsa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the server stand-in, opens the app's MAIN/LAUNCHER activity under Robolectric,
 * waits for its first list to fill, writes target/screen.png and prints the texts on screen.
 * Not part of the test suite (its name matches no test pattern); run it with
 * {@code mvn -B -o test -Dtest=StartApp}. The pom's start-native-graphics profile sets Robolectric's
 * native graphics mode on x86-64 only: its runtime has no Linux Arm build, so there the picture is not drawn.
 */
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // More or fewer than one launcher entry fails here, as there would be no single start
        // screen to choose.
        assertEquals("launcher activities in the manifest", 1, found.size());
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher: " + name);

        // The class name is set on the same intent, so the activity receives the launcher action
        // and category along with it.
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        final Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        final View decor = activity.getWindow().getDecorView();
        waitUntil("the first screen's list", () -> filledList(decor));
        // Let the pictures arrive, then take the screen.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of idling with a 20 ms sleep give about one second for work on other
            // threads to post back to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The picture is taken only in NATIVE mode; in any other mode the else branch only prints
        // a note.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // The bitmap matches the laid-out decor view; at 360 by 640 dp and hdpi (1.5 pixels
            // per dp) that is at most 540 by 960 pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        } else {
            System.out.println("screen: not drawn; the picture is drawn only where Robolectric's native graphics"
                    + " runtime has a build (Linux x86-64, macOS, Windows)");
        }
        for (String text : texts(decor)) {
            System.out.println("  " + text);
        }
    }

    /** A list (RecyclerView or ListView) under view that shows rows. */
    private static boolean filledList(View view) {
        // A list counts only when it has laid-out rows, so an empty adapter or a list not yet laid
        // out gives false.
        if ((view instanceof RecyclerView || view instanceof AbsListView) && ((ViewGroup) view).getChildCount() > 0) {
            return true;
        }
        // Searches depth first and returns true at the first filled list, so the rest of the tree
        // is not visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (filledList(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
