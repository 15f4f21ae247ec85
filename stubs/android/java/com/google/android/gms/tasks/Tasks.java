// Stand-in for Google Play services' Tasks.
package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Tasks (not served here): makes a finished task (the app
 * reads no result, so none is kept).
 */
public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>();
    }
}
