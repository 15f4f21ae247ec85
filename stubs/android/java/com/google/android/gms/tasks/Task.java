// Stand-in for Google Play services' Task.
package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (not served here): a finished task; a listener added
 * is called at once.
 */
public class Task<TResult> {

    Task() {
    }

    /**
     * Always true here; a real Task can fail.
     */
    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
