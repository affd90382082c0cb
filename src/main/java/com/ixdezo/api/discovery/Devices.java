/*
 * Map of devices keyed by address; get never returns null and falls back to Device.Null.
 */
package com.ixdezo.api.discovery;

import com.ixdezo.api.discovery.utils.Observable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Devices extends Observable {

    private Map<String, Device> mDevices = new HashMap<>();

    /**
     * Bulk load used for the stored favorites. A later entry replaces an earlier one with the same
     * address, and observers are not notified.
     */
    void add(List<Device> devices) {
        for (Device device : devices) {
            mDevices.put(device.getAddress(), device);
        }
    }

    /**
     * A known address keeps its existing object, so observers already attached stay valid. That
     * object gains the name only if its own is empty, takes over the new Api, and is pinged
     * without a callback. Only a new address changes the map and notifies this collection's
     * observers.
     */
    void add(Device device) {
        Device current = mDevices.get(device.getAddress());
        if (current != null) {
            current.setNameIfEmpty(device.getName());
            current.setApi(device.getApi());
            current.getApi().ping(null);
        } else {
            mDevices.put(device.getAddress(), device);
            notifyObservers();
        }
    }

    public Device get(String address) {
        Device device = mDevices.get(address);
        if (device == null) {
            device = Device.Null;
        }
        return device;
    }

    /**
     * Read-only view backed by the map, so it reflects later additions.
     */
    public Collection<Device> getAll() {
        return Collections.unmodifiableCollection(mDevices.values());
    }
}
