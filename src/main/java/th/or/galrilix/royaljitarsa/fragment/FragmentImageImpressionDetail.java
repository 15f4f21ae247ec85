package th.or.galrilix.royaljitarsa.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import th.or.galrilix.royaljitarsa.Home;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.ImageImpressionAdapter;
import th.or.galrilix.royaljitarsa.customview.SukhumvitTextView;
import th.or.galrilix.royaljitarsa.utils.AppPreference;
import th.or.galrilix.royaljitarsa.utils.FirebaseLogTracking;

/**
 * Full-screen pager over the image list passed in its arguments. It starts at "index", advances on
 * its own every 3 seconds, and can download the current image.
 */
public class FragmentImageImpressionDetail extends Fragment {

    private String TAG = this.getClass().getSimpleName();
    private static final int RC_PERMISSION = 10;

    private boolean mPermissionGranted;

    private boolean isFromHome = false;
    private boolean isGallery = true;

    private Bundle extras;

    private SukhumvitTextView txtSkip;
    private ImageView btnDownload;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    /**
     * Both fields are static, so every instance of this fragment shares the current page and the
     * page count.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES;

    private ArrayList<String> imageList;

    Timer swipeTimer;
    Handler handler = new Handler();
    Runnable Update;

    private DownloadManager downloadManager;
    private boolean downloadable = true;
    public FragmentImageImpressionDetail() {
        // Required empty public constructor
    }


    public static FragmentImageImpressionDetail newInstance() {
        FragmentImageImpressionDetail fragment = new FragmentImageImpressionDetail();
        return fragment;
    }

    public static FragmentImageImpressionDetail newInstance(Bundle extras) {
        FragmentImageImpressionDetail fragment = new FragmentImageImpressionDetail();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * From API 23 to 28, storage write access, which the download into the public Downloads
     * folder needs, is requested at runtime. The answer arrives later under RC_PERMISSION, so
     * mPermissionGranted stays false until this is called again. Below API 23 it is granted at
     * install, and from API 29 the download needs none, so it is treated as granted.
     */
    private void permission(){
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 29) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPermissionGranted = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_PERMISSION);
            } else {
                mPermissionGranted = true;
            }
        } else {
            mPermissionGranted = true;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.image_impression, container, false);
        // initValue must run before initUI, which reads downloadable. The adapter is set in
        // setListener, so that must come before the slider starts moving pages in onStart.
        permission();
        initValue();
        initUI(view);
        setListener();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the slider each time the screen shows, a rebuilt view or a return included;
        // onStop cancels it.
        launchImageSlider();
    }

    @Override
    public void onStop() {
        // Stops the background timer. Without this it would keep posting page changes after the
        // fragment stops.
        swipeTimer.cancel();
        super.onStop();
    }

    private void addLog() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseLogTracking firebaseLogTracking = new FirebaseLogTracking(firebaseAnalytics);
        firebaseLogTracking.addLogActivity(getText(R.string.log_param_how_to_play).toString());
    }

    private void initValue() {
        // Requires arguments from newInstance(Bundle); the no-argument newInstance sets none. A
        // missing "index" reads as 0.
        currentPage = getArguments().getInt("index");
        imageList = getArguments().getStringArrayList("imageList");

        try{
            // getBoolean returns false when the key is absent. For example, a bundle without
            // "downloadable" hides the download button.
            downloadable = getArguments().getBoolean("downloadable");
        }catch(Exception e){

        }

        // The page count comes from the list once and is not refreshed afterwards.
        NUM_PAGES = imageList.size();
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void initUI(View view) {

        txtSkip = view.findViewById(R.id.txtSkip);
        viewPager = view.findViewById(R.id.viewPager);
        indicator = view.findViewById(R.id.indicator);
        btnDownload = view.findViewById(R.id.btnDownload);
        Log.d(TAG, "downloadable: " + downloadable);
        if(downloadable){
            btnDownload.setVisibility(View.VISIBLE);
        }else{
            btnDownload.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFromHome) {
                    Intent mainIntent = new Intent(FacebookSdk.getApplicationContext(), Home.class);
                    startActivity(mainIntent);
                }
                // The skip flag is stored whether or not Home was started.
                AppPreference.getInstance(FacebookSdk.getApplicationContext()).setSkipHowToPlay(true);
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission may have been granted since the screen opened: check again, and
                // ask for it rather than download without it.
                permission();
                if (mPermissionGranted) {
                    downloadDialog(currentPage);
                }
            }
        });
        // The adapter must be in place before the indicator is attached and before the starting
        // page is selected.
        viewPager.setAdapter(new ImageImpressionAdapter(FacebookSdk.getApplicationContext(), imageList));
        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(currentPage);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the shared page counter in step with manual swipes, so auto-advance and
                // download both follow the page on screen.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    private void launchImageSlider() {

        // advances one page every 3 seconds, wrapping back to the first
        Update = new Runnable() {
            public void run() {
                // currentPage moves to the next page first and wraps to page 0 after the last, so
                // it always names the page shown.
                if (++currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage, true);
            }
        };

        // The first tick comes after 3000 ms, then one every 3000 ms. Timer runs on its own
        // thread, so each tick posts to the handler created with this fragment, which then moves
        // the pager. A cancelled Timer takes no more tasks, so each start makes a new one.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 3000, 3000);
    }

    /**
     * The parameter hides the static field, so the page to download is fixed when the download
     * button is tapped.
     */
    private void downloadDialog(final int currentPage){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_confirm);
        TextView txtTitle       = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView btnCancel      = (TextView) dialog.findViewById(R.id.btnCancel);
        TextView btnOK          = (TextView) dialog.findViewById(R.id.btnOK);

        txtTitle.setText(getText(R.string.fragment_image_impression_detail_dialog_txt_title).toString());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri Download_Uri = Uri.parse(imageList.get(currentPage));
                DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Allows the download over Wi-Fi or mobile data, including while roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(true);
                request.setTitle(getText(R.string.fragment_image_impression_detail_txt_downloading));
                request.setDescription(getText(R.string.fragment_image_impression_detail_txt_title));
                request.setVisibleInDownloadsUi(true);
                // The file name is the page index. For example, page 2 is saved as "<app
                // name>/2.png" under Downloads. The extension is always .png, whatever the source
                // format.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,getText(R.string.app_name).toString()+"/"+ currentPage +".png");

                // enqueue returns at once, and the system download service does the transfer.
                downloadManager.enqueue(request);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
