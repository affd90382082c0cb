/*
 * Base for discovery mechanisms. All scanners share one single-thread executor, so every onStart,
 * onStop and onRefresh runs off the calling thread, one at a time, in submission order. Exceptions
 * from a subclass are logged and not rethrown. Subclasses report finds through yieldDevice.
 */
package com.ixdezo.api.discovery;

import android.util.Log;

import com.ixdezo.api.support.AsyncCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class Scanner {
    private static final String TAG = Discovery.TAG + "/Scanner";
    /**
     * Static, so it is shared by every scanner subclass.
     */
    protected static ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor();

    protected final Discovery mDiscovery;

    protected Scanner(Discovery discovery) {
        mDiscovery = discovery;
    }

    protected abstract void onStart();
    protected abstract void onStop();
    protected abstract void onRefresh(AsyncCallback callback);

    public final void start() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onStart();
                } catch (Exception ex) {
                    Log.wtf(TAG, ex);
                }
            }
        });
    }

    public final void stop() {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onStop();
                } catch (Exception ex) {
                    Log.wtf(TAG, ex);
                }
            }
        });
    }

    /**
     * startAsync is called on the caller's thread before queuing, and endAsyncPost runs in
     * finally, so each refresh is paired even when onRefresh throws.
     */
    public final void refresh(final AsyncCallback callback) {
        callback.startAsync();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onRefresh(callback);
                } catch (Exception ex) {
                    Log.wtf(TAG, ex);
                } finally {
                    callback.endAsyncPost();
                }
            }
        });
    }

    /**
     * An address already present with the same Api class is only logged. Otherwise a new device
     * replaces its default Api with the given one and joins Devices only if its ping reports
     * success. For a known address with a different Api class, Devices.add then moves that Api
     * onto the existing device.
     */
    protected final void yieldDevice(String address, String name, Api api) {
        final Device current = mDiscovery.getDevices().get(address);
        if (!current.isValid() || current.getApi().getClass() != api.getClass()) {
            final Device device = new Device(mDiscovery, address);
            device.setName(name);
            device.setApi(api);

            device.getApi().ping(new Api.Callback() {
                @Override
                public void onApiResult(Device result, boolean success) {
                    if (success) {
                        mDiscovery.getDevices().add(result);
                    }
                }
            });
        } else {
            Log.d(TAG, "device " + address + " already exists");
        }
    }
}
