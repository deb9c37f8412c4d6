// Stand-in for Google Play services (outside SDK, not available here).
package com.google.android.gms.common.api;

/** Holds a result that is already there: await() returns it, a callback gets it at once. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
