/*
 * Stores favorite devices in the private SharedPreferences file "discovery_favorites", one
 * address-to-name string entry per device. Devices that are not valid, such as Device.Null, are
 * never stored and never reported as favorites.
 */
package com.ixdezo.api.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import dev.matrix.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Favorites {
    private SharedPreferences mSharedPreferences;
    private Discovery mDiscovery;

    Favorites(Discovery discovery) {
        mDiscovery = discovery;
        mSharedPreferences = App.self().getSharedPreferences("discovery_favorites", Context.MODE_PRIVATE);
    }

    /**
     * Entries whose value is not a String are skipped. Each favorite becomes a new Device that is
     * pinged without a callback.
     */
    List<Device> getAll() {
        List<Device> devices = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mSharedPreferences.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                Device device = new Device(mDiscovery, entry.getKey());
                device.setName((String) value);
                device.getApi().ping(null);
                devices.add(device);
            }
        }
        return devices;
    }

    public boolean contains(Device device) {
        return device.isValid() && mSharedPreferences.contains(device.getAddress());
    }

    /**
     * commit writes synchronously. The name is the one current at this call, and Device.setState
     * calls this again on every Connected, which rewrites it.
     */
    public void add(Device device) {
        if (device.isValid()) {
            mSharedPreferences.edit().putString(device.getAddress(), device.getName()).commit();
        }
    }

    public void remove(Device device) {
        if (device.isValid()) {
            mSharedPreferences.edit().remove(device.getAddress()).commit();
        }
    }
}
