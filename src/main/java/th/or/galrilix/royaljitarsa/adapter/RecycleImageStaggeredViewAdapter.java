/*
 * Binds image URLs to a RecyclerView whose rows each hold one ImageView, loaded by Glide and
 * fitted inside a 640x360 box. The list comes from the two-argument constructor or setImageList;
 * with the one-argument constructor it stays null until set, so it must be set before the adapter
 * is attached. Row views are created once per holder and reused, with only the image reloaded on
 * bind.
 */
package th.or.galrilix.royaljitarsa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import th.or.galrilix.royaljitarsa.R;

public class RecycleImageStaggeredViewAdapter extends RecyclerView.Adapter<RecycleImageStaggeredViewAdapter.ViewHolder> {
    private String TAG = RecycleImageStaggeredViewAdapter.class.getSimpleName();

    Context context;
    ArrayList<String> imageList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgview;

        public ViewHolder(View itemView) {
            super(itemView);
            imgview = (ImageView) itemView.findViewById(R.id.imgView);
        }
    }


    public RecycleImageStaggeredViewAdapter(Context context) {
        this.context = context;
    }

    public RecycleImageStaggeredViewAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * Replaces the reference only; no notify call follows, so the owner must refresh the adapter
     * for a new list to appear.
     */
    public void setImageList(ArrayList<String> imageName) {
        this.imageList = imageName;
    }

    @Override
    public RecycleImageStaggeredViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout parameters are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_image_row, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // fitCenter with override(640, 360) scales the image to fit within that box keeping its
        // aspect ratio, so a 1000x1000 image comes out as 360x360.
        Glide.with(context)
                .load(imageList.get(i))
                .apply(RequestOptions.fitCenterTransform()
                .override(640, 360)
                .priority(Priority.HIGH))
                .into(holder.imgview);

        Log.d(TAG, "i: " + i);
        Log.d(TAG, "imageList: " + imageList.get(i));
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
