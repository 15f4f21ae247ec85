package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import th.or.galrilix.royaljitarsa.R;

/**
 * A row showing a friend's circular avatar and name, inflated from friend_view.
 */
public class FriendView extends LinearLayout {

    private ImageView imageView;
    private TextView txtName;

    public FriendView(Context context) {
        super(context);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();
    }

    public FriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();
    }

    public FriendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate or Create Xml and connect xml layout to view class
        initInflate();
    }

    // Inflate or Create Xml and connect xml layout to view class
    private void initInflate() {
        inflate(getContext(), R.layout.friend_view, this);
        imageView = findViewById(R.id.imageView);
        txtName = findViewById(R.id.txtName);
    }

    /**
     * Same loading as FeedView's avatar: circle crop, the launcher icon while loading and when
     * loading fails, and HIGH priority.
     */
    public void setImageView(String imageUrl) {
        Glide
                .with(getContext())
                .load(imageUrl)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    /**
     * The name is set as plain text. Unlike FeedView, no HTML is parsed.
     */
    public void setTextView(String name){
        txtName.setText(name);
    }

}
