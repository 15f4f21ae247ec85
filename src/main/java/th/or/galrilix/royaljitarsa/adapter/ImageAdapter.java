/*
 * Lists remote images, loading each URL with Glide into a freshly inflated image_list_item row,
 * fitted inside a 320-pixel box at high priority. setImageList must be called before the adapter
 * is used, since getCount reads the list size directly.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;

public class ImageAdapter extends BaseAdapter {

    private String TAG = getClass().getSimpleName();

    private Activity activity;
    /**
     * Static and reassigned by every constructor, so all instances share the inflater of the last
     * activity passed in.
     */
    private static LayoutInflater inflater = null;
    Typeface tf;
    private ArrayList<String> imageList = null;
    private boolean visibleImgArrowDown = false;

    public ImageAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setImageList(ArrayList<String> imageName) {
        this.imageList = imageName;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder = new ViewHolder();
        // Each call inflates a new row instead of reusing convertView.
        vi = inflater.inflate(R.layout.image_list_item, null);

        holder.imageView = (ImageView) vi.findViewById(R.id.imageView);
        Log.d(TAG, "Image: " + imageList.get(position));
        // override(320) sets a 320x320 target and fitCenter scales the image to fit inside it
        // keeping its aspect ratio, so a 1280x720 picture comes out at 320x180.
        Glide.with(activity)
                .load(imageList.get(position))
                .apply(RequestOptions.fitCenterTransform()
                .override(320)
                .priority(Priority.HIGH))
                .into(holder.imageView);

        return vi;
    }


    /**
     * margin is not read in this adapter.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public int margin = 0;
    }

}
