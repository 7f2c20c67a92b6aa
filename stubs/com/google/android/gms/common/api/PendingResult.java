// Stand-in for Play services' pending call (PendingResult). The local Drive stand-in does its small file
// work when the call is made, so the result is already here: await() returns it, and a callback gets it
// posted to the main thread, as Play services delivers it (callers set callbacks from worker threads too).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
