/*
 * Wraps an Android Wi-Fi multicast lock so callers can acquire and release it without checking
 * whether Wi-Fi exists or handling errors. The WifiManager is looked up once, when the class
 * loads, and each instance creates its own named, reference-counted lock. Any failure is logged
 * and swallowed, leaving the wrapper as a no-op.
 */
package com.ixdezo.api.discovery.scanners;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import dev.matrix.App;

public class WiFiLock {
    private static final String TAG = WiFiLock.class.getSimpleName();
    private static WifiManager sManager;
    /**
     * Stays null when no manager exists or creating the lock failed; acquire and release then do
     * nothing.
     */
    private WifiManager.MulticastLock mLock;

    static {
        try {
            sManager = (WifiManager) App.self().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception ex) {
            Log.i(TAG, "WifiManager is not available: " + ex.getMessage());
        }
    }

    public WiFiLock(String name) {
        if (sManager != null) {
            try {
                mLock = sManager.createMulticastLock(name);
                // Counted, so each acquire needs its own release, and the lock is freed only when
                // the count returns to zero.
                mLock.setReferenceCounted(true);
            } catch (Exception ignored) {
                Log.w(TAG, "failed to create lock: " + name);
            }
        }
    }

    public void acquire() {
        try {
            if (mLock != null) {
                mLock.acquire();
            }
        } catch (Exception ignored) {
            Log.w(TAG, "failed to acquire lock");
        }
    }

    public void release() {
        try {
            if (mLock != null) {
                mLock.release();
            }
        } catch (Exception ignored) {
            Log.w(TAG, "failed to release lock");
        }
    }
}
