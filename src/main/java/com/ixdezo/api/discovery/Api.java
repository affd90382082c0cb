/*
 * Base for a protocol that drives one device. Device.setApi binds each instance to a single Device
 * through setDevice, and the protected setters change whichever device is bound at that moment.
 * Results go to an optional Callback that is posted to the application handler, so it runs after
 * the call returns and never inside it. Null is a placeholder whose every operation reports
 * failure.
 */
package com.ixdezo.api.discovery;

import com.ixdezo.api.discovery.apis.StbApi;
import com.ixdezo.api.ixdeZo.types.assets.Vod;

import dev.matrix.App;

import java.util.Collections;
import java.util.List;

public abstract class Api {

    public interface Callback {
        void onApiResult(Device device, boolean success);
    }

    /**
     * setDevice does nothing here, so Null never binds and getDevice keeps returning the device
     * set in the constructor. Each operation posts false, or does nothing when callback is null.
     */
    public static final Api Null = new Api() {
        @Override
        void setDevice(Device device) {}

        @Override
        public void ping(final Callback callback) {
            if (callback != null) {
                App.self().handler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onApiResult(getDevice(), false);
                    }
                });
            }
        }

        @Override
        public void connect(Callback callback) {
            ping(callback);
        }

        @Override
        public void disconnect(Callback callback) {
            ping(callback);
        }

        @Override
        public void push2tv(final Vod vod, final long position, Callback callback) {
            ping(callback);
        }
    };

    /**
     * Each call builds a new StbApi, so no two devices share one instance.
     */
    public static Api getDefaultApi() {
        return new StbApi();
    }

    private Device mDevice;

    public Api() {
        mDevice = Device.Null;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Package-private so that only Device.setApi can rebind, first to Device.Null for the old Api
     * and then to the new owner.
     */
    void setDevice(Device device) {
        mDevice = device;
    }

    public abstract void ping(Callback callback);
    public abstract void connect(Callback callback);
    public abstract void disconnect(Callback callback);
    public abstract void push2tv(Vod vod, long position, Callback callback);

    /**
     * After an Api is unbound its device is Device.Null, whose setters do nothing, so late results
     * from a replaced Api leave the real device unchanged.
     */
    protected void setDeviceState(Device.State state) {
        mDevice.setState(state);
    }

    protected void setDeviceLastPushedAssetId(String lastPushedAssetId) {
        mDevice.setLastPushedAssetId(lastPushedAssetId);
    }

    protected void setDeviceFailedToConnect(boolean failedToConnect) {
        mDevice.setFailedToConnect(failedToConnect);
    }

    /**
     * mDevice is read when the runnable runs, not when trigger is called, so an Api rebound in
     * between reports Device.Null.
     */
    protected void trigger(final Callback callback, final boolean success) {
        if (callback != null) {
            App.self().handler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onApiResult(mDevice, success);
                }
            });
        }
    }

    /**
     * A null list counts as empty. Each callback is posted on its own with the same success value.
     */
    protected void trigger(List<Callback> callbacks, boolean success) {
        if (callbacks == null) {
            callbacks = Collections.emptyList();
        }
        for (Callback callback : callbacks) {
            trigger(callback, success);
        }
    }
}
