/*
 * Makes sure a device is chosen before the caller goes on. With no WiFi or Ethernet link it shows
 * a toast and finishes at once. With exactly one available device and a valid active device it
 * also finishes at once. Otherwise it opens the device chooser forward in history, with this
 * action attached.
 */
package com.ixdezo.fragments.actions;

import com.ixdezo.R;
import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.fragments.DevicesModel;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;
import com.ixdezo.fragments.base.History;

import java.util.ArrayList;
import java.util.List;

public class GetDeviceAction extends Action {

    @Override
    public ActionType getType() {
        return ActionType.GetDevice;
    }

    @Override
    protected void onStart() {
        final boolean connected = Connectivity.self.isWiFiConnected() || Connectivity.self.isEthernetConnected();
        if (!connected) {
            //No WiFi or Ethernet connection
            getController().toast().text(R.string.devices_noConnection_toast).show();
            // The action finishes even without a link, so a parent action still gets its result
            // and has to check for a device itself.
            finish(getController());
        } else {
            final List<Device> devices = getAvailableDevices();
            // With zero or two or more available devices, the chooser opens even when the active
            // device is valid.
            if (devices.size() == 1 && Discovery.self.getActiveDevice().isValid()) {
                //Only one device exist and it ready to use
                finish(getController());
            } else {
                //Otherwise open chooser
                getController().show(new DevicesModel().set(this), History.Forward);
            }
        }
    }

    private static List<Device> getAvailableDevices() {
        final List<Device> result = new ArrayList<>();
        for (final Device device : Discovery.self.getDevices().getAll()) {
            // Keeps devices whose state ordinal is at or after Available, so the order of the
            // Device.State constants decides which states count.
            if (device.getState().ordinal() >= Device.State.Available.ordinal()) {
                result.add(device);
            }
        }
        return result;
    }

}
