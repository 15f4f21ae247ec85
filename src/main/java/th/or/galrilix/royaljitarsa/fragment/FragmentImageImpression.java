/*
 * Fetches the impression gallery through GetImageImpressionAPI and shows each image URL as an
 * ImageView, alternating between two column layouts. onCreateView sets up the values and views,
 * then starts the request. The post-execute callback refills three parallel lists (URL, width and
 * height) from the "impression_gallery" array and builds the gallery from them. Tapping an image
 * replaces frame_layout with FragmentImageImpressionDetail, passing the tapped index, the whole
 * URL list and a downloadable flag. The transaction goes on the back stack, so Back returns to
 * this grid.
 */
package th.or.galrilix.royaljitarsa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import th.or.galrilix.royaljitarsa.connection.GetImageImpressionAPI;
import th.or.galrilix.royaljitarsa.utils.Utils;

public class FragmentImageImpression extends Fragment {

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
     * The three lists are parallel: entry i of each comes from element i of the response array.
     * Only the URL list is read when drawing and when opening the detail screen.
     */
    private ArrayList<String> imageUrlList;
    private ArrayList<String> imageWidthList;
    private ArrayList<String> imageHeightList;


    /**
     * Pixel sizes for 2 dp and 16 dp; both stay 0 until initValue runs.
     */
    private int dpTopx2 = 0;
    private int dpTopx16 = 0;

    /**
     * One LayoutParams instance is given to every ImageView that createGallery makes.
     */
    private LinearLayout.LayoutParams params;

    public FragmentImageImpression() {
        // Required empty public constructor
    }


    /**
     * Needs no arguments, because all of its data comes from the API request.
     */
    public static FragmentImageImpression newInstance() {
        FragmentImageImpression fragment = new FragmentImageImpression();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Order matters. initValue must run before initUI because the shared layout params use
        // dpTopx2 for their margins. callImageImpression runs last because its callbacks use
        // progressBar and the lists.
        View view = inflater.inflate(R.layout.fragment_image_impression, container, false);
        initValue();
        initUI(view);
        setUI();
        setListener();
        callImageImpression();
        return view;
    }

    private void initValue() {
        utils = new Utils(getActivity());
        dpTopx2 = utils.convertDpToPx(2);
        dpTopx16 = utils.convertDpToPx(16);
        imageUrlList =new ArrayList<>();
        imageWidthList =new ArrayList<>();
        imageHeightList =new ArrayList<>();
    }

    private void initUI(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        layoutLeft =(LinearLayout)view.findViewById(R.id.layoutLeft);
        layoutRight =(LinearLayout)view.findViewById(R.id.layoutRight);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A margin of 2 dp on each side leaves a 4 dp gap between neighbouring images in a column
        // (2 below one, 2 above the next).
        params.setMargins(dpTopx2,dpTopx2,dpTopx2,dpTopx2);

    }

    private void callImageImpression() {
        // A new task object is made for each call. The pre-execute callback shows the progress
        // bar; the post-execute callback hides it and receives the result string.
        getImageImpressionAPI = new GetImageImpressionAPI();
        getImageImpressionAPI.setListener(new GetImageImpressionAPI.GetImageImpressionAPIListener() {
            @Override
            public void onGetImageImpressionAPIPreExecuteConcluded() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGetImageImpressionAPIPostExecuteConcluded(String result) {
                Log.d(TAG, "result: " + result);
                // Hiding happens before the isAdded check, so the bar is hidden even when the rest
                // of the callback is skipped.
                progressBar.setVisibility(View.GONE);
                // The reply may come after the user has left this screen.
                if (!isAdded()) {
                    return;
                }

                try{
                    // optJSONArray gives null when the key is missing or is not an array; the loop
                    // condition then ends at once and the lists stay empty. If result does not
                    // parse as an object, the JSONException skips clearData, so the previous
                    // contents remain.
                    JSONArray resultArray = new JSONObject(result).optJSONArray("impression_gallery");
                    clearData();
                    for(int i=0;resultArray != null && i<resultArray.length();i++){
                        // optString returns "" for a missing key, so a missing field never shifts
                        // the three lists out of step.
                        imageUrlList.add(resultArray.optJSONObject(i).optString("image"));
                        imageWidthList.add(resultArray.optJSONObject(i).optString("image_width"));
                        imageHeightList.add(resultArray.optJSONObject(i).optString("image_height"));
                    }


                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Runs after a parse failure too. createGallery appends views to the columns and
                // does not remove ones added before.
                createGallery();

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
     * Builds one ImageView per URL, in list order, sharing the same margin params.
     * adjustViewBounds lets each view's height follow its image's aspect ratio at full column
     * width.
     */
    private void createGallery() {


        for(int i=0;i<imageUrlList.size();i++){
            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(params);
            // the view id doubles as the image's index in the list
            image.setId(i);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);

            Log.w("img url>>>", imageUrlList.get(i));
            // Glide scales each image to fit inside 640 by 640 px before showing it, and loads
            // these requests at high priority.
            Glide.with(getActivity())
                    .load(imageUrlList.get(i))
                    .apply(RequestOptions.fitCenterTransform()
                            .override(640)
                            .priority(Priority.HIGH))
                    .into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "v.getID(): " + v.getId());

                    Bundle bundle = new Bundle();
                    // v.getId() is the list index set earlier, so the detail pager opens on the
                    // tapped image; tapping the third image passes 2.
                    bundle.putInt("index", v.getId());
                    bundle.putBoolean("downloadable", true);
                    bundle.putStringArrayList("imageList", imageUrlList);

                    FragmentTransaction fragmentTransaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.frame_layout, FragmentImageImpressionDetail.newInstance(bundle));
                    // With the transaction on the back stack, Back removes the detail fragment and
                    // brings this grid back.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    Intent intent = new Intent(getActivity(), ImageImpression.class);
                    intent.putStringArrayListExtra("imageList", imageUrlList);
                }
            });

            // alternate images between the two columns
            if(i%2 == 0){
                // Even indices go left and odd ones go right: with five images, 0, 2 and 4 are on
                // the left and 1 and 3 on the right.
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
