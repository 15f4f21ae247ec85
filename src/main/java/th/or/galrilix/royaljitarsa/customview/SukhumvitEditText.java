/*
 * Edit text that replaces its typeface with the bundled Sukhumvit font right after the superclass
 * constructor runs, the same way in each of the three constructors.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An edit text that always uses the bundled Sukhumvit font. Each constructor loads it from assets.
 */
public class SukhumvitEditText extends AppCompatEditText {

    /**
     * Holds the loaded font; nothing in the class reads it after the constructor.
     */
    Typeface tf;

    /**
     * Used when inflating from XML. Any typeface set in the layout is overridden by the
     * setTypeface call that follows.
     */
    public SukhumvitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    public SukhumvitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    public SukhumvitEditText(Context context) {
        super(context);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

}
