// Stand-in for the file picker library's FilePickerBuilder.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Stand-in for the file picker library's FilePickerBuilder (not served here): pickPhoto opens
 * {@link FilePickerActivity} for result with request code 233, which answers the chosen path in
 * the extra "SELECTED_PHOTOS". The picker's count, preselection and camera options aren't used.
 */
public class FilePickerBuilder {

    /** The request code of pickPhoto. */
    public static final int REQUEST_CODE_PHOTO = 233;

    private int theme;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        // Ignored here; the library caps selections at it.
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        // Ignored here; the library pre-ticks these paths.
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        // Ignored here; the library then offers the camera.
        return this;
    }

    public void pickPhoto(Activity activity) {
        activity.startActivityForResult(intent(activity), REQUEST_CODE_PHOTO);
    }

    public void pickPhoto(Fragment fragment) {
        fragment.startActivityForResult(intent(fragment.getActivity()), REQUEST_CODE_PHOTO);
    }

    private Intent intent(Context context) {
        return new Intent(context, FilePickerActivity.class).putExtra(FilePickerActivity.EXTRA_THEME, theme);
    }
}
