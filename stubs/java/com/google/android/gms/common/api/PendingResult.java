/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), which works
 * only through the Play services app on a device. Here the result is known when the call returns;
 * setResultCallback delivers it on the main thread's looper, as the real one does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
