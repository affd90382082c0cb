/*
 * Helpers shared by the app's tests, all static. backend() starts one BackendServer for the whole
 * JVM and on every call stores server info pointing at it, so any test can call it first without
 * reaching the resolution dialog. idleUntil is how tests wait: it advances the main looper and
 * sleeps in short turns until a condition holds or a 20-second deadline passes. forgetTitles and
 * wifi reach into the app's singletons by reflection, to drop cached titles and to set what
 * Connectivity reports about Wi-Fi.
 */
package com.ixdezo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.types.ServerInfo;
import com.ixdezo.api.ixdeZo.types.assets.Asset;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * What the app's tests share: the backend stand-in on the port the app's settings name, and
 * waiting for the app's asynchronous work on the main looper.
 */
public final class TestSupport {
    /**
     * Null until the first backend() call, then kept for the rest of the run; backend() is
     * synchronized, so only one server is started.
     */
    private static BackendServer sServer;

    private TestSupport() {
    }

    /**
     * The backend stand-in (started once for the whole run; its state lives on across tests), with
     * the app pointed at it as after a resolved first start.
     */
    public static synchronized BackendServer backend() throws Exception {
        if (sServer == null) {
            try {
                sServer = BackendServer.start(BackendServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                // another run holds the port: any free one serves the tests that skip resolution
                sServer = BackendServer.start(0);
            }
        }
        // Runs on every call, so a test that cleared the preferences or pointed the app elsewhere
        // is set back to this server.
        ServerInfo info = new ServerInfo();
        info.setServer(sServer.url());
        info.setServiceProviderId(sServer.spId());
        // setServerInfo is called reflectively; the stored info takes the server's own URL and
        // service provider id.
        ReflectionHelpers.callInstanceMethod(Preferences.self, "setServerInfo", ClassParameter.from(ServerInfo.class, info));
        return sServer;
    }

    /**
     * Runs the main looper (and so the app's callbacks and delayed posts) until the condition
     * holds; fails after 20 seconds.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Wall-clock deadline; a condition already true on entry returns at once without idling
        // the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each pass moves the looper clock 50 ms, running delayed posts, then sleeps 10 ms so
            // background threads such as HTTP calls can finish. Each pass takes at least 10 ms, so
            // there are at most about 2000 passes before the deadline, advancing the looper clock
            // up to about 100 s.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt stops the wait with an unchecked exception rather than being
                // ignored.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Empties the app's pool of titles, for a test that leaves a backend of its own: the titles
     * it loaded carry that backend's URLs, and a title is only ever added to, never reloaded whole.
     */
    public static void forgetTitles() {
        // Clears the pool's private map, so the next request for any title fetches it again from
        // whichever server is current.
        ReflectionHelpers.<java.util.Map<?, ?>>getField(Asset.pool, "mObjects").clear();
    }

    /** Wi-Fi "Home" connected and active, or disconnected, as the app's Connectivity sees it. */
    public static void wifi(boolean connected) {
        ConnectivityManager manager = ReflectionHelpers.getField(Connectivity.self, "mConnectivityManager");
        // The same NetworkInfo object stands for both the Wi-Fi slot and, when connected, the
        // active network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        // Disconnecting only changes the Wi-Fi slot; the active network and the Wi-Fi connection
        // info keep whatever they held before.
        if (connected) {
            shadowOf(manager).setActiveNetworkInfo(info);
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setSSID("Home");
            shadowOf((WifiManager) ReflectionHelpers.getField(Connectivity.self, "mWifiManager")).setConnectionInfo(wifiInfo);
        }
    }
}
