/*
 * Moves completion handling onto the Android main thread. onRequestComplete posts to a Handler
 * bound to the main Looper, and subclasses receive the same response later in
 * onSafeRequestComplete.
 */
package dev.matrix.networking.callbacks;

import android.os.Handler;
import android.os.Looper;

import dev.matrix.networking.Response;

public abstract class SafeNetworkCallback implements NetworkCallback {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onRequestComplete(final Response response) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                onSafeRequestComplete(response);
            }
        });
    }

    protected abstract void onSafeRequestComplete(Response response);
}
