// Stand-in for Play services' result callback (ResultCallback): PendingResult calls it on the main thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
