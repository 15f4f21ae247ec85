// Stand-in for the Facebook SDK's ShareDialog.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (a sharing service that can't run here): what would
 * be shared is kept in {@link #lastShared} and logged.
 */
public class ShareDialog {

    /** The content of the last show. */
    public static volatile ShareContent lastShared;

    public ShareDialog(Activity activity) {
    }

    /**
     * No dialog opens here, unlike the real one.
     */
    public static void show(Activity activity, ShareContent content) {
        lastShared = content;
        Log.i("ShareDialog", "share " + content);
    }

    public void show(ShareContent content) {
        show(null, content);
    }
}
