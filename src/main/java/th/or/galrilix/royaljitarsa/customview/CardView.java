/*
 * Compound feed-card layout that inflates card_view into itself and caches its child views.
 * Callers then fill the author avatar, name, date and title through setters. Glide loads the
 * avatar asynchronously with a circle crop. Only the context-only constructor calls setUI and
 * setListener; both have empty bodies.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import me.relex.circleindicator.CircleIndicator;

import th.or.galrilix.royaljitarsa.R;

public class CardView extends LinearLayout {


    private ImageView imgUser;
    private ImageView btnMenu;

    private TextView txtName;
    private TextView txtDate;
    private TextView txtTitle;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    private LinearLayout layoutLike;
    private LinearLayout layoutComment;
    private TextView btnShare;
    private TextView btnDescription;

    /**
     * Used when created from code; the XML constructors below only inflate.
     */
    public CardView(Context context) {
        super(context);
        initInflate();
        setUI();
        setListener();
    }

    /**
     * Used by layout inflation; it skips setUI and setListener.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    private void initInflate() {
        // Passing this as the root attaches card_view's children to this LinearLayout, so
        // findViewById below searches them.
        inflate(getContext(), R.layout.card_view, this);
        imgUser = (ImageView) findViewById(R.id.imgUser);
        btnMenu = (ImageView) findViewById(R.id.btnMenu);

        txtName = (TextView) findViewById(R.id.txtName);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        layoutLike = (LinearLayout) findViewById(R.id.layoutLike);
        layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
        btnShare = (TextView) findViewById(R.id.btnShare);
        btnDescription = (TextView) findViewById(R.id.btnDescription);
    }

    public void setImageUser(String imageUser) {
        // Loads asynchronously into the cached avatar view, circle-cropped at high priority. The
        // launcher icon shows while loading and if the load fails.
        Glide.with(getContext())
                .load(imageUser)
                .apply(RequestOptions
                        .circleCropTransform()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .priority(Priority.HIGH))
                .into(imgUser);
    }

    public void setName(String name) {
        txtName.setText(name);
    }

    public void setDate(String date) {
        txtDate.setText(date);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Public and empty; the context-only constructor calls it after inflation.
     */
    public void setUI() {

    }

    public void setListener() {
    }
}
