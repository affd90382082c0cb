/*
 * Singleton that answers connection questions from Android's ConnectivityManager and WifiManager
 * and relays connectivity broadcasts to listeners. The constructor, run once when self is first
 * used, looks up both services and registers a receiver for CONNECTIVITY_ACTION with the
 * application context; a failure there is only logged. On each broadcast the receiver reads
 * isConnected() and hands that value to every callback held in mCallbacks. Listeners register
 * through callbacks(), while the query methods read the managers directly on each call.
 */
package com.ixdezo.api.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.ixdezo.api.support.Callbacks;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Connectivity {
    private static final String TAG = "IxdeZo/" + Connectivity.class.getSimpleName();

    public interface Callback {
        void on(boolean connected);
    }

    public static final Connectivity self = new Connectivity();
    // The UI handler: the first use may come from a scanner thread, which has no Looper.
    private Callbacks<Callback> mCallbacks = new Callbacks<>(dev.matrix.App.self().handler());

    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once per broadcast, before trigger, so every callback sees the same value even
            // if the state changes while they are notified.
            final boolean connected = isConnected();
            mCallbacks.trigger(new Callbacks.Executor<Callback>() {
                @Override
                public void execute(Callback callback) {
                    callback.on(connected);
                }
            });
        }
    };

    private Connectivity() {
        try {
            mWifiManager = (WifiManager) dev.matrix.App.self().getSystemService(Context.WIFI_SERVICE);
            mConnectivityManager = (ConnectivityManager) dev.matrix.App.self().getSystemService(Context.CONNECTIVITY_SERVICE);
            dev.matrix.App.self().registerReceiver(mBroadcastReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }

    public boolean isWiFiConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isEthernetConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isConnected() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public InetAddress getConnectionAddress(boolean ipv4) {
        try {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && (ipv4 ? addr instanceof Inet4Address : addr instanceof Inet6Address)) {
                        return addr;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "" when there is no active network, the Wi-Fi SSID when the active network is Wi-Fi
     * and the WifiManager has connection info, and otherwise the network's type name.
     */
    public String getConnectionName() {
        NetworkInfo active = mConnectivityManager.getActiveNetworkInfo();
        if (active == null) {
            return "";
        }
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info != null) {
                return info.getSSID();
            }
        }
        return active.getTypeName();
    }

    public void showWifiSettingDialog(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Listeners add themselves through the returned storage, and the receiver above notifies them
     * through mCallbacks.
     */
    public Callbacks<Callback>.Storage callbacks() {
        return mCallbacks.getStorage();
    }
}
