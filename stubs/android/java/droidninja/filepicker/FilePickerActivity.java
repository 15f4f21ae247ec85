// Stand-in for the file picker library's photo picker.
package droidninja.filepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the file picker library's photo picker (not served here): one row per image file
 * under the device's Pictures and DCIM folders; a click on a row answers RESULT_OK with that
 * file's path as the list extra "SELECTED_PHOTOS".
 */
public class FilePickerActivity extends ListActivity {

    static final String EXTRA_THEME = "theme";
    static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // Scans only the public Pictures and DCIM trees by file extension; the library reads
        // images from the media store.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(paths);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
    }

    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ArrayList<String> selected = new ArrayList<>();
        // One click answers one path; the library lets several be ticked first.
        selected.add(paths.get(position));
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_MEDIA, selected));
        finish();
    }
}
