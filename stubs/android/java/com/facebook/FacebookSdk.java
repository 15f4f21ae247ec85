// Stand-in for the Facebook SDK's FacebookSdk.
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in and sharing service that can't run here):
 * it keeps the application context, which the app uses as its own everywhere.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null before sdkInitialize; the real SDK throws then.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** There is no app to identify here. */
    public static void setApplicationId(String id) {
    }
}
