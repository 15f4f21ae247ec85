/*
 * Test activity that shows three fixed strings describing a media-document content URI, fills a
 * spinner with eight sample names, opens a multi-photo picker and logs the paths it returns, and
 * logs how long ago a fixed moment was. onCreate runs the setup steps in order: the permission
 * request, then photoPaths is created before the click listener can hand it to the picker, then
 * views are bound before setUI writes to them. Selected paths come back through onActivityResult,
 * which replaces photoPaths so the next picker launch starts from the latest selection. Two
 * helpers load an image into a view with a circular crop through Glide, one from a file path and
 * one from a bitmap decoded from a content URI.
 */
package th.or.galrilix.royaljitarsa;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import th.or.galrilix.royaljitarsa.adapter.ArrayListAdapter;

public class TestEverything extends AppCompatActivity {

    private static final String TAG = TestEverything.class.getSimpleName();
    /**
     * Shown as-is in txt01; authority and path below go to txt02 and txt03.
     */
    private String content = "content://com.android.providers.media.documents/document/image%3A1026";
    private String authority = "com.android.providers.media.documents";
    private String path = "/document/image:1026";
    public static final int RC_PHOTO_PICKER_PERM = 123;

    private TextView txt01, txt02, txt03;
    private TextView btnSelectImage;
    private ImageView img01, img02, img03;
    private ArrayListAdapter adapter;
    private Spinner spinner;

    private LinearLayout layout;
    /**
     * Passed to the picker as the pre-selected files and replaced on each successful pick;
     * initValue makes it non-null before onActivityResult's log loop can read it.
     */
    private ArrayList<String> photoPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_everything);

        askPermission();
        initValue();
        initUI();
        setUI();
        testTime();

    }


    /**
     * Asks for storage write access only on API 23 and above, where runtime permissions exist; the
     * request code 20 is what a permission callback would receive.
     */
    private void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
            }
        }

    }


    private void initValue() {
        photoPaths = new ArrayList<>();
    }

    private void initUI() {

        txt01 = (TextView) findViewById(R.id.txt01);
        txt02 = (TextView) findViewById(R.id.txt02);
        txt03 = (TextView) findViewById(R.id.txt03);

        img01 = (ImageView) findViewById(R.id.img01);
        img02 = (ImageView) findViewById(R.id.img02);
        img03 = (ImageView) findViewById(R.id.img03);

        btnSelectImage = (TextView) findViewById(R.id.btnSelectImage);

        // Selection only logs the position; neither list is looked up here.
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                Log.d(TAG , "onItemSelected: " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayList<String> provinceNameList = new ArrayList<>();
        provinceNameList.add("Name 1");
        provinceNameList.add("Name 2");
        provinceNameList.add("Name 3");
        provinceNameList.add("Name 4");
        provinceNameList.add("Name 5");
        provinceNameList.add("Name 6");
        provinceNameList.add("Name 7");
        provinceNameList.add("Name 8");

        // Built in the same order as provinceNameList, so index 2 pairs "Name 3" with "ID 3".
        final ArrayList<String> provinceIDList = new ArrayList<>();
        provinceIDList.add("ID 1");
        provinceIDList.add("ID 2");
        provinceIDList.add("ID 3");
        provinceIDList.add("ID 4");
        provinceIDList.add("ID 5");
        provinceIDList.add("ID 6");
        provinceIDList.add("ID 7");
        provinceIDList.add("ID 8");

        // The spinner displays names through this plain adapter, while ArrayListAdapter below is
        // configured with both name and ID lists and the arrow image turned off.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(TestEverything.this, R.layout.spinner_array_list_item, provinceNameList);
        adapter = new ArrayListAdapter(this);
        adapter.setProvinceNameList(provinceNameList);
        adapter.setProvinceIDList(provinceIDList);
        adapter.setVisibleImgArrowDown(false);

        spinner.setAdapter(arrayAdapter);
    }

    private void setUI() {
        txt01.setText(content);
        txt02.setText(authority);
        txt03.setText(path);

        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker caps the selection at five and marks photoPaths as already chosen, so
                // reopening it shows the earlier picks; the result arrives in onActivityResult.
                FilePickerBuilder.getInstance().setMaxCount(5)
                        .setSelectedFiles(photoPaths)
                        .setActivityTheme(R.style.LibAppTheme)
                        .pickPhoto(TestEverything.this);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 233 is the photo picker's request code
        if(requestCode == 233 && resultCode == RESULT_OK && data != null) {
            // A fresh list replaces the old one, so only the latest selection is kept rather than
            // appended to the earlier one.
            photoPaths = new ArrayList<>();
            photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));

        }

        // Runs for every result, including cancelled picks and other request codes, logging
        // whatever selection is currently held.
        for(int i = 0; i < photoPaths.size(); i++) {
            Log.d(TAG, "photoPaths " + i + ": " +  photoPaths.get(i));
        }
    }

    /**
     * Logs the different path forms of the File, then has Glide load the absolute path into mImg
     * with a circle crop, showing the placeholder while loading and on error. getCanonicalPath can
     * throw IOException, which is only logged, so the image load still goes ahead.
     */
    private void createFile01(ImageView mImg, String path) {


         File file = new File(path);

         try {
             Log.d(TAG, "file.getAbsolutePath(): " + file.getAbsolutePath());
             Log.d(TAG, "file.getAbsoluteFile(): " + file.getAbsoluteFile());
             Log.d(TAG, "file.getParentFile(): " + file.getParentFile());
             Log.d(TAG, "file.getParent(): " + file.getParent());
             Log.d(TAG, "file.getPath(): " + file.getPath());
             Log.d(TAG, "file.getName(): " + file.getName());
             Log.d(TAG, "file.getCanonicalPath(): " + file.getCanonicalPath());
             Log.d(TAG, "file.getCanonicalFile(): " + file.getCanonicalFile());
         } catch (IOException e) {
             Log.d(TAG, "Exception1: " + e.toString());
         }

        Glide.with(this)
                .load(file.getAbsolutePath())
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_map_01).error(R.mipmap.ic_map_01)
                        .priority(Priority.HIGH))
                .into(mImg);
    }

    /**
     * Decodes the full image from a content URI string on the calling thread, then hands the
     * bitmap to Glide; any exception from parsing, access or decoding is logged and the view is
     * left unchanged.
     */
    private void createFile02(ImageView mImg, String path)
    {
        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(path));

            Glide.with(this)
                    .load(bitmap)
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.mipmap.ic_map_01).error(R.mipmap.ic_map_01)
                            .priority(Priority.HIGH))
                    .into(mImg);

        } catch (Exception e) {
            Log.d(TAG, "Exception2: " + e.toString());
        }
    }


    /**
     * Measures time elapsed from a fixed target moment to now and logs a "time ago" label in the
     * largest whole unit that is at least one. SECOND and MILLISECOND of calSet are not set, so
     * they keep the values from getInstance.
     */
    private void testTime(){

        Calendar calSet = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();


        calSet.set(Calendar.YEAR, 2019);
        calSet.set(Calendar.MONTH, Calendar.JULY);
        calSet.set(Calendar.DAY_OF_MONTH, 4);
        calSet.set(Calendar.HOUR_OF_DAY, 19);
        calSet.set(Calendar.MINUTE, 30);

        long milliSet = calSet.getTimeInMillis();
        long milliNow = calNow.getTimeInMillis();

        // Positive when now is after the target; every unit uses integer division, so 90,000,000
        // ms gives 90,000 s, 1,500 min, 25 h and 1 day.
        long currentDiff = milliNow - milliSet;
        long seconds = currentDiff / 1000;
        long minutes = currentDiff / (60 * 1000);
        long hours = currentDiff / (60 * 60 * 1000);
        long days = currentDiff / (24 * 60 * 60 *1000);

        Log.d(TAG, "In milliseconds: " + currentDiff + " milliseconds.");
        Log.d(TAG, "In seconds: " + seconds + " seconds.");
        Log.d(TAG, "In minutes: " + minutes +  " minutes.");
        Log.d(TAG, "In hours: " + hours +     " hours.");
        Log.d(TAG, "In days: " + days +      " days.");

        // Days are checked first, then hours, then minutes; with the example above days is 1, so
        // "1 day ago" is logged. A target in the future makes every unit zero or negative, and a
        // gap under one minute leaves minutes at 0, so in both cases no label is logged.
        if(days == 1) {
            Log.d(TAG, "Post Time: " + days + " day ago");

        } else if(days > 0 && days > 1) {
            Log.d(TAG, "Post Time: " + days + " days ago");

        } else if(hours == 1) {
            Log.d(TAG, "Post Time: " + hours + " hour ago");

        } else if(hours > 0 && currentDiff > 1) {
            Log.d(TAG, "Post Time: " + hours + " hours ago");

        } else if(minutes == 1) {
            Log.d(TAG, "Post Time: " + minutes + " minute ago");

        } else if(minutes > 0 && currentDiff > 1) {
            Log.d(TAG, "Post Time: " + minutes + " minutes ago");

        }



    }
}
