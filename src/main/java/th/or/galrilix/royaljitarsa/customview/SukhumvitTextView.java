/*
 * Text view that uses the bundled Sukhumvit font. Its int overload of setTypeface picks between
 * the bold file and the regular file.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that always uses the bundled Sukhumvit font. Each constructor loads it from assets.
 */
public class SukhumvitTextView extends AppCompatTextView {

    Typeface tf;

    /**
     * Used when inflating from XML. A textStyle from the layout is overridden by the regular font
     * set here.
     */
    public SukhumvitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    public SukhumvitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    public SukhumvitTextView(Context context) {
        super(context);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    /**
     * Takes a style constant. Typeface.BOLD (1) gets the bold file, and every other value gets the
     * regular one.
     */
    public void setTypeface(int style) {
        // Example: setTypeface(Typeface.BOLD) loads sukhumvitset-bold.ttf, while Typeface.ITALIC
        // (2) or BOLD_ITALIC (3) get sukhumvitset.ttf.
        String file = style == Typeface.BOLD ? "fonts/sukhumvitset-bold.ttf" : "fonts/sukhumvitset.ttf";
        // Calls the one-argument superclass method, so no style flag is passed along with the
        // chosen file.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), file));
    }

}
