/*
 * Pages through a list of image URLs, inflating an image_sliding layout for each page and loading
 * the same URL into three stacked views: a plain ImageView, a ZoomageView and a PhotoView. The
 * zoom flag from the constructor decides which one shows: when set, only the PhotoView stays
 * visible; otherwise visibility is left as the layout defines it. Pages are added to the container
 * on instantiate and removed on destroy, and the page view itself is the key matched by
 * isViewFromObject.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.GalleryActivity;
import th.or.galrilix.royaljitarsa.R;

public class ImageImpressionAdapter extends PagerAdapter {
    private String TAG = ImageImpressionAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageList;
    /**
     * These fields are overwritten by each instantiateItem, so they point at the views of the page
     * built most recently, which is not necessarily the page on screen.
     */
    private ZoomageView myZoomageView;
    private PhotoView photoView;
    private ImageView imageView;
    private boolean zoomImageEnable = false;
    private ScaleGestureDetector mScaleGestureDetector;
    private float mScaleFactor = 1.f;
    /**
     * Pixel padding for 4dp; only the two-argument constructor sets it, so pages built with the
     * three-argument one keep 0 padding.
     */
    private int dpTopx4 = 0;

    public ImageImpressionAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
        inflater = LayoutInflater.from(context);
        dpTopx4 = convertDpToPx(4);
    }

    public ImageImpressionAdapter(Context context, ArrayList<String> imageList, boolean zoomImageEnable) {
        this.context = context;
        this.imageList = imageList;
        this.zoomImageEnable = zoomImageEnable;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        View imageLayout = inflater.inflate(R.layout.image_sliding, container, false);

        myZoomageView = (ZoomageView) imageLayout.findViewById(R.id.myZoomageView);
        photoView = (PhotoView) imageLayout.findViewById(R.id.photoView);
        imageView = (ImageView) imageLayout.findViewById(R.id.imageView);
        imageView.setPadding(dpTopx4, dpTopx4, dpTopx4, dpTopx4);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "imageView.setOnClickListener: ");
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putStringArrayListExtra("imageList", imageList);

            }
        });

        // The URL is requested once per view, so all three are loaded whichever one the zoom flag
        // leaves visible.
        Glide.with(context)
                .load(imageList.get(position))
                .apply(RequestOptions.fitCenterTransform()
                    .priority(Priority.HIGH))
                .into(imageView);

        Glide.with(context)
                .load(imageList.get(position))
                .apply(RequestOptions.fitCenterTransform()
                    .priority(Priority.HIGH))
                .into(myZoomageView);

        Glide.with(context)
                .load(imageList.get(position))
                .apply(RequestOptions.fitCenterTransform()
                    .priority(Priority.HIGH))
                .into(photoView);

        if (zoomImageEnable) {
            imageView.setVisibility(View.GONE);
            myZoomageView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
        }

        // instantiateItem must attach the page itself; destroyItem later removes this same view,
        // which is the object returned below.
        container.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Nothing is saved and restoreState does nothing, so after a restore the pages are rebuilt
     * from the list.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Multiplies by screen density and rounds: 4dp at density 2.625 gives 10.5, rounded to 11
     * pixels.
     */
    public int convertDpToPx(int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().density));
    }
}
