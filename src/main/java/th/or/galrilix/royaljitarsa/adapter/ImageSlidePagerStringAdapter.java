/*
 * Builds one ImageView page per URL when the ViewPager asks and loads it with Glide at high
 * priority. It removes the view when the pager drops the page. The object handed back to the pager
 * is the view itself, which is how isViewFromObject matches them.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.GalleryActivity;

/**
 * Cover pager of a card: one page per image URL. A null list gives no pages. The pager's own click
 * listener never fires under its pages, so a page tap opens the gallery with the whole list.
 */
public class ImageSlidePagerStringAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> imageList;

    public ImageSlidePagerStringAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // The null check keeps the pager empty instead of throwing, so instantiateItem is never
        // asked for a page.
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GalleryActivity.class);
                // Every page opens the gallery with the full list, not only its own image; no
                // index is passed.
                intent.putStringArrayListExtra("imageList", imageList);
                context.startActivity(intent);
            }
        });
        Glide.with(context)
                .load(imageList.get(position))
                .apply(RequestOptions.centerCropTransform().priority(Priority.HIGH))
                .into(imageView);
        // The page must be added to the container here; the pager only tracks the returned object.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
