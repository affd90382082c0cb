/*
 * Observable model of one set-top box, keyed by address, holding its state, name, bound Api, last
 * pushed asset and a connect-failure flag. State changes drive Discovery's active device: entering
 * Connected makes the device a favorite and the active device, and any other state clears both
 * when this device was active. Favorite status lives in Discovery's Favorites keyed by address,
 * not in a field. Setters notify observers after each change.
 */
package com.ixdezo.api.discovery;

import com.ixdezo.api.discovery.utils.Observable;
import com.ixdezo.api.discovery.utils.Observer;

public class Device extends Observable {

    /**
     * Has no Discovery, so isValid is false. The overrides make its mutators and observer
     * registration do nothing and keep calls away from the null Discovery.
     */
    public static final Device Null = new Device(null, "") {
        @Override
        void setState(State state) {
        }

        @Override
        public void setName(String name) {
        }

        @Override
        void setApi(Api api) {
        }

        @Override
        public boolean isFavorite() {
            return false;
        }

        @Override
        public void setFavorite(boolean favorite) {
        }

        @Override
        void setFailedToConnect(boolean failedToConnect) {
        }

        @Override
        public void setLastPushedAssetId(String lastPushedAssetId) {
        }

        @Override
        public synchronized void addObserver(Observer observer) {
        }

        @Override
        public synchronized void removeObserver(Observer observer) {
        }
    };

    public enum State {
        Unavailable,
        Available,
        Connecting,
        Connected,
        Disconnecting
    }

    private Api mApi = Api.Null;
    private State mState = State.Unavailable;
    private String mAddress = "";
    private String mName = "";
    private String mLastPushedAssetId = "";
    private boolean mFailedToConnect = false;

    private Discovery mDiscovery;

    /**
     * setApi runs here: the device is set to Unavailable, which does nothing further because it is
     * not active, Api.Null ignores the unbind, and a fresh default Api is bound to this device.
     */
    Device(Discovery discovery, String address) {
        mAddress = address;
        mDiscovery = discovery;
        setApi(Api.getDefaultApi());
    }

    public boolean isValid() {
        return mDiscovery != null;
    }

    public State getState() {
        return mState;
    }

    /**
     * Connected writes this device to the favorites and calls setActiveDevice, which disconnects
     * the previously active device. Any other state while active clears the last pushed asset and
     * resets the active device to Null, and that reset calls disconnect(null) on this device's own
     * Api.
     */
    void setState(State state) {
        mState = state;

        if (mState == State.Connected) {
            setFavorite(true);
            mDiscovery.setActiveDevice(this);
        } else {
            if (mDiscovery.getActiveDevice() == this) {
                setLastPushedAssetId("");
                mDiscovery.setActiveDevice(null);
            }
        }
        notifyObservers();
    }

    Discovery getDiscovery() {
        return mDiscovery;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    /**
     * A null or unchanged name is ignored, so observers hear only real renames.
     */
    public void setName(String name) {
        if (name != null && !mName.equals(name)) {
            mName = name;
            notifyObservers();
        }
    }

    /**
     * Devices.add uses this so a name already known, for example from favorites, survives a
     * rediscovery.
     */
    public void setNameIfEmpty(String name) {
        if (mName.isEmpty()) {
            setName(name);
        }
    }

    public Api getApi() {
        return mApi;
    }

    /**
     * The order matters. The state change runs while the old Api is still bound, so an active
     * device is disconnected through it. Unbinding next points the old Api at Device.Null,
     * dropping its late results.
     */
    void setApi(Api api) {
        setState(State.Unavailable);
        mApi.setDevice(Device.Null);
        mApi = api;
        mApi.setDevice(this);
        notifyObservers();
    }

    /**
     * Checks the stored address, so two Device objects with the same address give the same answer.
     */
    public boolean isFavorite() {
        return mDiscovery.getFavorites().contains(this);
    }

    public void setFavorite(boolean favorite) {
        if (favorite) {
            mDiscovery.getFavorites().add(this);
        } else {
            mDiscovery.getFavorites().remove(this);
        }
        notifyObservers();
    }

    public String getLastPushedAssetId() {
        return mLastPushedAssetId;
    }

    public void setLastPushedAssetId(String lastPushedAssetId) {
        mLastPushedAssetId = lastPushedAssetId;
        notifyObservers();
    }

    public boolean isFailedToConnect() {
        return mFailedToConnect;
    }

    /**
     * Package-private; reached from Api.setDeviceFailedToConnect.
     */
    void setFailedToConnect(boolean failedToConnect) {
        mFailedToConnect = failedToConnect;
        notifyObservers();
    }
}
