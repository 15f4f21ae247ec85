/*
 * Draws a two-state switch itself and keeps the state in one field. A click calls toggle, toggle
 * calls setChecked, and setChecked stores the state, asks for a redraw and then tells the
 * listener. onDraw reads the field on every pass, so the thumb jumps between the two ends with no
 * animation.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * An on/off switch: a rounded track with a round thumb, green and on the right when checked.
 * A click toggles it; every change of state, by click or by setChecked, goes to the listener.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view makes itself clickable and sets its own click listener. A caller that sets
        // another OnClickListener replaces this one, and clicks then stop toggling.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state again returns early, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        // The field is set before the callback, so a listener that calls isChecked already sees
        // the new value.
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 by 28 dp. At a density of 2.0 that is 96 by 56 px, and resolveSize lets an
        // exact or smaller parent limit win.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(48 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The radius is half the height, so the track ends are full semicircles that the thumb
        // fits into.
        float r = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(checked ? Color.rgb(76, 217, 100) : Color.LTGRAY);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb's centre sits r in from the left or right edge and its radius is r - 2,
        // leaving a 2 px ring of track colour. Example: with a height of 56 it is a circle of
        // radius 26 centred at x 28, or at width - 28 when checked.
        canvas.drawCircle(checked ? getWidth() - r : r, r, r - 2, paint);
    }
}
