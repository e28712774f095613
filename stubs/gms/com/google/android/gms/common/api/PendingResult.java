/* Stand-in for Google Play Services (not the real library): a result that is already known. */
package com.google.android.gms.common.api;

/**
 * The stand-in's calls finish at once, so the result is known when this is created.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls the callback at once, on the calling thread.
     */
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
