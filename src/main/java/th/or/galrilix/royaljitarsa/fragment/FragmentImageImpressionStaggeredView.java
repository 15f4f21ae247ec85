/*
 * Fetches the same impression gallery and shows the URLs in a RecyclerView laid out as a
 * two-column vertical staggered grid through RecycleImageStaggeredViewAdapter. onCreateView
 * inflates the layout, computes dp sizes, creates empty lists and attaches the layout manager,
 * then starts the request. The post-execute callback parses "impression_gallery" into parallel
 * URL, width and height lists. It then installs a new adapter built on the URL list. createGallery
 * is another way to display the list: it puts circle-cropped ImageViews in two column layouts and
 * opens FragmentImageImpressionDetail on a tap.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.or.galrilix.royaljitarsa.ImageImpression;
import th.or.galrilix.royaljitarsa.R;
import th.or.galrilix.royaljitarsa.adapter.RecycleImageStaggeredViewAdapter;
import th.or.galrilix.royaljitarsa.connection.GetImageImpressionAPI;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentImageImpressionStaggeredView extends Fragment {

    /**
     * Log tag taken from the runtime simple class name.
     */
    private String TAG = this.getClass().getSimpleName();
    private Utils utils;
    private GetImageImpressionAPI getImageImpressionAPI;

    private ProgressBar progressBar;
    private LinearLayout layoutLeft;
    private LinearLayout layoutRight;

    /**
     * Parallel lists, filled in step from each response element; the adapter and createGallery use
     * only the URLs.
     */
    private ArrayList<String> imageUrlList;
    private ArrayList<String> imageWidthList;
    private ArrayList<String> imageHeightList;


    /**
     * Pixel sizes for 4 dp and 16 dp. dpTopx4 is the image padding in createGallery.
     */
    private int dpTopx4 = 0;
    private int dpTopx16 = 0;

    private LinearLayout.LayoutParams params;

    ArrayList<Integer> Image;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    RecycleImageStaggeredViewAdapter adapter;

    public FragmentImageImpressionStaggeredView() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments, because the data comes from the API request.
     */
    public static FragmentImageImpressionStaggeredView newInstance() {
        FragmentImageImpressionStaggeredView fragment = new FragmentImageImpressionStaggeredView();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_impression_staggered_view, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        // Runs last because its callbacks use progressBar, recyclerView and the lists, which are
        // set in the calls above.
        callImageImpression();
        return view;
    }

    private void initValue() {
        utils = new Utils(getActivity());
        dpTopx4 = utils.convertDpToPx(4);
        dpTopx16 = utils.convertDpToPx(16);
        imageUrlList =new ArrayList<>();
        imageWidthList =new ArrayList<>();
        imageHeightList =new ArrayList<>();
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView)view.findViewById(R.id.stagRecycleView) ;
        // With two spans in vertical orientation, items fill two columns that scroll together.
        // Each new item goes into whichever column is currently shorter, so images of different
        // heights pack without gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

    }

    private void callImageImpression() {
        // A new task object is made for each call. Pre-execute shows the progress bar;
        // post-execute hides it and receives the result string.
        getImageImpressionAPI = new GetImageImpressionAPI();
        getImageImpressionAPI.setListener(new GetImageImpressionAPI.GetImageImpressionAPIListener() {
            @Override
            public void onGetImageImpressionAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetImageImpressionAPIPostExecuteConcluded(String result) {
                progressBar.setVisibility(View.GONE);

                try{
                    // A missing or non-array key gives null, which ends the loop at once. If
                    // result does not parse as an object, the exception skips clearData and the
                    // earlier contents stay.
                    JSONArray resultArray = new JSONObject(result).optJSONArray("impression_gallery");
                    clearData();
                    for(int i=0;resultArray != null && i<resultArray.length();i++){
                        // optString returns "" for a missing key, which keeps the three lists the
                        // same length.
                        imageUrlList.add(resultArray.optJSONObject(i).optString("image"));
                        imageWidthList.add(resultArray.optJSONObject(i).optString("image_width"));
                        imageHeightList.add(resultArray.optJSONObject(i).optString("image_height"));
                    }


                }catch (JSONException e){
                    e.printStackTrace();
                }
                // A fresh adapter is built on every response, including after a parse failure,
                // from whatever the URL list then holds.
                adapter = new RecycleImageStaggeredViewAdapter(getActivity(), imageUrlList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();


            }
        });
        getImageImpressionAPI.execute("");
    }

    private void clearData() {
        imageUrlList.clear();
        imageWidthList.clear();
        imageHeightList.clear();
    }

    /**
     * Makes one ImageView per URL, padded and with a white background, and adds them alternately
     * to the left and right layouts. Tapping one opens the detail pager at that image's index.
     */
    private void createGallery() {


        for(int i=0;i<imageUrlList.size();i++){
            ImageView image = new ImageView(getActivity());
            // A 4 dp padding over the white background forms a white frame around the
            // circle-cropped picture.
            image.setPadding(dpTopx4, dpTopx4, dpTopx4, dpTopx4);
            image.setBackgroundColor(Color.WHITE);
            image.setLayoutParams(params);
            image.setId(i);

            Log.w("img url>>>", imageUrlList.get(i));
            // Glide circle-crops each image sized to 640 by 360 px. It shows the launcher icon
            // while loading and when the load fails.
            Glide.with(getActivity())
                    .load(imageUrlList.get(i))
                    .apply(RequestOptions.circleCropTransform()
                            .override(640,360)
                            .placeholder(R.mipmap.ic_launcher)
                            .error(R.mipmap.ic_launcher)
                            .priority(Priority.HIGH))
                    .into(image);


            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "v.getID(): " + v.getId());

                    Bundle bundle = new Bundle();
                    // No "downloadable" key is put in this bundle. Bundle.getBoolean then returns
                    // false in the detail screen, which hides its download button.
                    bundle.putInt("index", v.getId());
                    bundle.putStringArrayList("imageList", imageUrlList);

                    FragmentTransaction fragmentTransaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, FragmentImageImpressionDetail.newInstance(bundle));
                    // Back removes the detail fragment and returns here.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    Intent intent = new Intent(getActivity(), ImageImpression.class);
                    intent.putStringArrayListExtra("imageList", imageUrlList);
                }
            });

            // Even indices go to the left layout and odd ones to the right: 0, 2 and 4 on the
            // left, 1 and 3 on the right.
            if(i%2 == 0){
                layoutLeft.addView(image);
            }else{
                layoutRight.addView(image);
            }
        }
    }

    private void setListener() {

    }

    private void setUI() {

    }

}
