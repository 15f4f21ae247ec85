// Stand-in for the banner slider library's Slider.
package ss.com.bannerslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the banner slider library's Slider (not served here): the app only declares fields
 * of this type, so it is an empty view.
 */
public class Slider extends View {

    /**
     * Draws nothing; the library's Slider pages banner images.
     */
    public Slider(Context context) {
        super(context);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
