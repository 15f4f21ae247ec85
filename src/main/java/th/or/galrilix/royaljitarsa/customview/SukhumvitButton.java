/*
 * Button that draws its text with the bundled Sukhumvit font, set in each constructor. Callers can
 * switch between the regular and bold faces with a style constant.
 */
package th.or.galrilix.royaljitarsa.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class SukhumvitButton extends AppCompatButton {

    /**
     * Regular face loaded by the constructors; setTypeface(int) loads its own copies instead of
     * reusing this one.
     */
    Typeface tf;

    public SukhumvitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    public SukhumvitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    public SukhumvitButton(Context context) {
        super(context);
        tf = Typeface.createFromAsset(context.getAssets(), "fonts/sukhumvitset.ttf");
        this.setTypeface(tf);
    }

    /**
     * BOLD selects the bold font file, and every other value, including ITALIC and BOLD_ITALIC,
     * selects the regular one. Both assets are loaded from disk on each call.
     */
    public void setTypeface(int style) {
        Typeface sukhumvit = Typeface.createFromAsset(getContext().getAssets(), "fonts/sukhumvitset.ttf");
        Typeface sukhumvitBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/sukhumvitset-bold.ttf");

        switch (style) {
            case Typeface.BOLD:
                super.setTypeface(sukhumvitBold);
                break;
            default:
                super.setTypeface(sukhumvit);
                break;
        }
    }

}
