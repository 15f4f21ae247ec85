/*
 * Image view that sizes itself from its drawable's aspect ratio when the parent passes one
 * dimension as zero. onMeasure reads both spec sizes and fills in the zero one from the intrinsic
 * ratio; otherwise it keeps the spec sizes. Any exception falls back to the standard measurement.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ScaleImageView extends AppCompatImageView {
    public ScaleImageView(Context context) {
        super(context);
    }
    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Spec sizes are used whatever the spec mode. For example, width 1080, height 0 and a 400x300
     * drawable give 1080 * 300 / 400 = 810.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
        Drawable d = getDrawable();
        if (d == null) {
            this.setMeasuredDimension(0, 0);
            } else {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
                // Derive a missing dimension from the drawable's aspect ratio
                if ((height == 0) && (width == 0)) {
                setMeasuredDimension(width, height);
                } else if (height == 0) {
                setMeasuredDimension(width, (width * d.getIntrinsicHeight()) / d.getIntrinsicWidth());
                } else if (width == 0) {
                setMeasuredDimension((height * d.getIntrinsicWidth()) / d.getIntrinsicHeight(), height);
                } else {
                setMeasuredDimension(width, height);
            }
        }
        } catch (Exception ex) {
            // Reached, for example, when an intrinsic dimension is zero and the integer division
            // throws ArithmeticException.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
