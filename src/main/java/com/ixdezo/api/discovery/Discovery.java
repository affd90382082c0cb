/*
 * Process-wide hub for device discovery. Construction loads the stored favorites as devices and
 * creates one JmDnsScanner. Once initialize has registered the lifecycle callbacks, a count of
 * started activities starts the scanners on the first start and stops them when the count falls
 * back to zero. refresh runs every scanner's refresh under one task. Device.setState keeps the
 * active device here current.
 */
package com.ixdezo.api.discovery;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixdezo.api.discovery.scanners.JmDnsScanner;
import com.ixdezo.api.discovery.utils.Observable;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.support.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Discovery extends Observable {
    public static final String TAG = "IxdeZo/" + Discovery.class.getSimpleName();

    private AtomicInteger mCounter = new AtomicInteger();
    private List<Scanner> mScanners = new ArrayList<>();
    private Device mActiveDevice = Device.Null;

    public static final Discovery self = new Discovery();

    /**
     * The task's callback goes to every scanner, and each refresh brackets its own queued work
     * with startAsync and endAsyncPost.
     */
    private AsyncTask mRefreshTask = new AsyncTask() {
        @Override
        protected void run(AsyncCallback callback) {
            for (Scanner scanner : mScanners) {
                scanner.refresh(callback);
            }
        }
    };

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // getAndIncrement returns the old count, so only the move from 0 to 1 starts the
            // scanners.
            if (mCounter.getAndIncrement() <= 0) {
                for (Scanner scanner : mScanners) {
                    scanner.start();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The scanners stop when the count drops to 0. An activity that starts before the
            // previous one stops keeps the count above zero.
            if (mCounter.decrementAndGet() <= 0) {
                for (Scanner scanner : mScanners) {
                    scanner.stop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private Devices mDevices;
    private Favorites mFavorites;

    /**
     * Favorites must exist before Devices is filled from it. Each favorite device's constructor
     * already reads mActiveDevice, which is set by its field initializer.
     */
    private Discovery() {
        mFavorites = new Favorites(this);
        mDevices = new Devices();
        mDevices.add(mFavorites.getAll());
        mScanners.add(new JmDnsScanner(this));
    }

    public void initialize(Application application) {
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    public void refresh(Runnable callback) {
        mRefreshTask.start(callback, true);
    }

    Favorites getFavorites() {
        return mFavorites;
    }

    public Devices getDevices() {
        return mDevices;
    }

    /**
     * The name defaults to the address, and the favorite is saved before the device reaches the
     * map. For an address already known, Devices.add keeps the existing object and its non-empty
     * name but binds the new Api.
     */
    public void addDeviceByAddress(String address) {
        Device device = new Device(this, address);
        device.setName(address);
        device.setFavorite(true);
        mDevices.add(device);
    }

    public Device getActiveDevice() {
        return mActiveDevice;
    }

    /**
     * null becomes Device.Null, and setting the current device again does nothing. The swap
     * happens before disconnect, so getActiveDevice already returns the new device while the old
     * one is disconnected.
     */
    void setActiveDevice(Device device) {
        if (mActiveDevice != device) {
            if (device == null) {
                device = Device.Null;
            }
            Device oldDevice = mActiveDevice;
            mActiveDevice = device;
            oldDevice.getApi().disconnect(null);
            notifyObservers();
        }
    }
}
