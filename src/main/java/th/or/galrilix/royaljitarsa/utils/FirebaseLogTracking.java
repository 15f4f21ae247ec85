/*
 * Wraps a FirebaseAnalytics instance supplied by the caller and sends one event for each screen
 * the user opens.
 */
package th.or.galrilix.royaljitarsa.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs which screen the user opened to Firebase Analytics.
 */
public class FirebaseLogTracking {

    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseLogTracking(FirebaseAnalytics firebaseAnalytics) {
        this.firebaseAnalytics = firebaseAnalytics;
    }

    /** Logs a "screen_view" event with the screen's name. */
    public void addLogActivity(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        // The name goes in under "screen_name". A null name is put into the bundle as null.
        firebaseAnalytics.logEvent("screen_view", bundle);
    }
}
