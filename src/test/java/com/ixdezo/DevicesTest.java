/*
 * Robolectric tests that drive MainActivity's Devices screen and its push-to-TV menu item against
 * a SetTopBox server started once per process. Before each test the app signs in through the
 * backend, the titles to push are bought for the signed-in profile, Wi-Fi is switched on, and a
 * fresh activity is built. Helpers find views under the screen fragment, read the ViewAnimator's
 * current pane id, flatten shown TextViews into text to find rows by address, and spin the main
 * looper through TestSupport.idleUntil. Discovery.self and Connectivity.self outlive each test, so
 * their private fields are read and reset by reflection, and restore() disconnects the box and
 * puts the saved network state back.
 */
package com.ixdezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.discovery.Scanner;
import com.ixdezo.api.discovery.apis.StbApi;
import com.ixdezo.api.discovery.scanners.JmDnsScanner;
import com.ixdezo.api.discovery.utils.Observer;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;
import com.ixdezo.fragments.CastAndCrewModel;
import com.ixdezo.fragments.TvShowModel;
import com.ixdezo.fragments.VodModel;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ModelFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.jmdns.impl.ListenerStatus;

import stubs.backend.BackendServer;
import stubs.stb.SetTopBox;

/**
 * Devices and push to TV through MainActivity, against the set-top box stand-in (stubs/server/java/stubs/stb),
 * started once in this process on the address the app's scanner binds to. The host's Wi-Fi is set up
 * through Robolectric's shadows of the managers the app's Connectivity holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Static so that one box serves every test in the process; start() creates it on first use,
     * and later tests reuse the same address.
     */
    private static SetTopBox sBox;
    private MainActivity activity;
    /**
     * The shadowed network infos as they were before this test changed Wi-Fi; restore() puts them
     * back.
     */
    private NetworkInfo wifiBefore;
    private NetworkInfo activeBefore;

    @Before
    public void start() throws Exception {
        if (sBox == null) sBox = SetTopBox.start("Stub Box");
        BackendServer server = TestSupport.backend();
        AtomicReference<ResultT<Profile>> signIn = new AtomicReference<>();
        // The callback stores the sign-in result; the next line spins the looper until it arrives,
        // and Profile.active() below depends on that.
        SignInApi.start(Credentials.anonymous, signIn::set);
        TestSupport.idleUntil("sign-in", () -> signIn.get() != null);
        // the titles these tests push, bought by this test's subscriber
        for (String id : new String[] {"m1", "m2", "m3", "t1s1e1"}) server.purchase(Profile.active().getId(), id);
        // Read before TestSupport.wifi(true) changes them, so restore() returns the manager to its
        // earlier state.
        wifiBefore = manager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        activeBefore = manager().getActiveNetworkInfo();
        TestSupport.wifi(true);
        // as at a process start: activities that earlier tests left started went with their sandbox,
        // so this test's activity is the first one started and starts the background scan
        ReflectionHelpers.<AtomicInteger>getField(Discovery.self, "mCounter").set(0);
        // setup() runs the lifecycle through resume, so the menu, the screen fragment and the
        // options menu exist for the helpers.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void restore() {
        // Leaves no active device for the next test; Discovery.self keeps it across tests
        // otherwise.
        Discovery.self.getActiveDevice().getApi().disconnect(null);
        // the device list lives on in this process: let its change notifications run before the looper is reset
        idle();
        // Both the Wi-Fi slot and the active-network slot are restored, since TestSupport.wifi
        // sets both of them.
        shadowOf(manager()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiBefore);
        shadowOf(manager()).setActiveNetworkInfo(activeBefore);
    }

    @Test
    public void discoverDevices() {
        // With Wi-Fi off, the Devices screen opens on the no_connection pane.
        TestSupport.wifi(false);
        menu(MenuView.Id.Devices);
        assertEquals(R.id.no_connection, pane());

        TestSupport.wifi(true);
        // the scanners listen in the background from the app's start
        TestSupport.idleUntil("the box found in the background", () -> devices().containsKey(sBox.address()));
        // Emptying the list found in the background makes the next visit show not_found instead of
        // the list.
        devices().clear();
        menu(MenuView.Id.Devices);
        assertEquals(R.id.not_found, pane());
        assertEquals("No set-top box found on \"Home\"", text(view(R.id.not_found_text)));

        view(R.id.refresh).performClick();
        // The pane switches to searching at once, before any idle, and turns into the list only
        // once the scan has listed the box.
        assertEquals(R.id.searching, pane());
        TestSupport.idleUntil("the box in the list", () -> pane() == R.id.list && row(sBox.address()) != null);
        assertTrue(text(row(sBox.address())).contains("Stub Box"));
    }

    @Test
    public void connectDisconnectForgetAndFavourites() {
        // Baseline count of the status requests the box has served.
        int infos = sBox.infos();
        boxRow().findViewById(R.id.connect).performClick();
        TestSupport.idleUntil("connected", () -> text(boxRow()).contains("Connected"));
        View row = boxRow();
        assertEquals(sBox.address(), Discovery.self.getActiveDevice().getAddress());
        assertTrue(row.findViewById(R.id.forget).isShown());
        // More than one extra request after connecting shows the connection keeps polling and does
        // not only fetch once.
        TestSupport.idleUntil("polled", () -> sBox.infos() > infos + 1);

        row.findViewById(R.id.disconnect).performClick();
        idle();
        assertTrue(text(row).contains("Available"));
        assertFalse(Discovery.self.getActiveDevice().isValid());

        // the next start: a new Discovery reads the saved favourites and pings them
        SharedPreferences saved = ReflectionHelpers.getField(ReflectionHelpers.getField(Discovery.self, "mFavorites"), "mSharedPreferences");
        SharedPreferences.Editor prefs = App.self().getSharedPreferences("discovery_favorites", 0).edit();
        saved.getAll().forEach((address, name) -> prefs.putString(address, (String) name));
        // commit() writes synchronously, so the constructor below already sees the entries.
        prefs.commit();
        // A second Discovery, apart from Discovery.self, lists the favourite by address and saved
        // name before any scan.
        Device restored = ReflectionHelpers.<Discovery>callConstructor(Discovery.class).getDevices().get(sBox.address());
        assertEquals("Stub Box", restored.getName());
        // Available only once the box has answered the ping for the restored favourite.
        TestSupport.idleUntil("the favourite pinged", () -> restored.getState() == Device.State.Available);

        // Forgetting removes the address from the saved favourites and hides the forget button on
        // the row.
        row.findViewById(R.id.forget).performClick();
        idle();
        assertFalse(row.findViewById(R.id.forget).isShown());
        assertFalse(saved.contains(sBox.address()));
    }

    @Test
    public void aPingWhileConnectedKeepsOnePoll() {
        connectBox();
        int infos = sBox.infos();
        Discovery.self.getActiveDevice().getApi().ping(null);
        // Four periods of STATUS_UPDATE_RATE measured on the uptime clock; the wait ends once the
        // clock passes that point.
        long end = SystemClock.uptimeMillis() + 4 * StbApi.STATUS_UPDATE_RATE;
        TestSupport.idleUntil("four polling periods", () -> SystemClock.uptimeMillis() >= end);
        // the ping and one poll a period, not a second chain of polls
        assertTrue("polls: " + (sBox.infos() - infos), sBox.infos() - infos <= 6);
    }

    @Test
    public void aRefreshKeepsTheScannerListening() throws Exception {
        menu(MenuView.Id.Devices);
        view(R.id.refresh).performClick();
        // the scanners' queue done up to the refresh (earlier screens' scans queue before it)
        ReflectionHelpers.<ExecutorService>getStaticField(Scanner.class, "sExecutor").submit(() -> { }).get(2, TimeUnit.MINUTES);
        // The first scanner is taken as the one holding the JmDNS fields read below.
        Scanner scanner = ReflectionHelpers.<List<Scanner>>getField(Discovery.self, "mScanners").get(0);
        Object listener = ReflectionHelpers.getField(scanner, "mServiceListener");
        Map<String, List<ListenerStatus<?>>> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mJmDNS"), "_serviceListeners");
        // Passes only if the scanner's own listener is still registered for SERVICE_TYPE after the
        // refresh; getOrDefault turns a missing type into a failed assert instead of a
        // NullPointerException.
        assertTrue(listeners.getOrDefault(JmDnsScanner.SERVICE_TYPE, List.of()).stream().anyMatch(s -> s.getListener() == listener));
    }

    @Test
    public void addDeviceByHand() {
        menu(MenuView.Id.Devices);
        view(R.id.add).performClick();
        idle();
        ((EditText) view(R.id.address)).setText("127.0.0.2");
        view(R.id.submit).performClick();
        idle();
        View row = row("127.0.0.2");
        assertEquals("127.0.0.2", Discovery.self.getDevices().get("127.0.0.2").getName());
        assertTrue(row.findViewById(R.id.forget).isShown());
        // Forgotten before the test ends, because Discovery.self would carry it into later tests.
        row.findViewById(R.id.forget).performClick();
    }

    @Test
    public void howToPairFromTheDevicesHelp() {
        // An empty list makes the Devices screen open on not_found, which holds the how-to link;
        // the finally block puts the entries back even when an assert fails.
        Map<String, Device> known = emptyRegistry();
        try {
            menu(MenuView.Id.Devices);
            view(R.id.not_found_how_to).performClick();
            // Waits both for a WebView to be shown and for loadDataWithBaseURL to have been called
            // on it.
            TestSupport.idleUntil("the page", () -> web() != null && shadowOf(web()).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(web()).getLastLoadDataWithBaseURL().data.contains("<h2>How to pair</h2>"));
        } finally {
            devices().putAll(known);
        }
    }

    @Test
    public void pushFromTheMoviePage() {
        // Lists the box while Wi-Fi is still on, so it is in the list once Wi-Fi comes back.
        boxRow();
        TestSupport.wifi(false);
        page(new VodModel().set(new AssetRef("m1", AssetType.Movie)));
        // With Wi-Fi off the push only shows the no-connection toast and leaves the box untouched.
        pushItem();
        assertEquals(activity.getString(R.string.devices_noConnection_toast), ShadowToast.getTextOfLatestToast());

        // no active box: the devices screen chooses, and the push follows the connect
        TestSupport.wifi(true);
        page(new VodModel().set(new AssetRef("m1", AssetType.Movie)));
        int pushes = sBox.pushes();
        pushItem();
        // With no active device the push opens the devices list; connecting there sends the
        // pending push, counted as one more below.
        assertEquals(R.id.list, pane());
        boxRow().findViewById(R.id.connect).performClick();
        TestSupport.idleUntil("the push", () -> sBox.pushes() == pushes + 1);
        assertEquals("m1", sBox.lastPush());

        // Searches the whole window, not only the screen fragment, for the shown playing banner.
        View playing = await("playing on the box", v -> v.getId() == R.id.playing && text(v).equals("Playing on Stub Box"));
        // the app's answer to the tap (the box's reply) comes as a change of the device
        AtomicBoolean answered = new AtomicBoolean();
        Observer observer = device -> answered.set(true);
        Discovery.self.getActiveDevice().addObserver(observer);
        ((View) playing.getParent()).performClick();
        TestSupport.idleUntil("the push again", () -> sBox.pushes() == pushes + 2 && answered.get());
        Discovery.self.getActiveDevice().removeObserver(observer);
        ((View) playing.getParent()).findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(playing.isShown());
    }

    @Test
    public void pushFromTheShowAndCastPages() {
        connectBox();
        int pushes = sBox.pushes();
        // The TV show page pushes its episode t1s1e1, which start() bought, not the show id.
        page(new TvShowModel().set(new AssetRef("t1", AssetType.TvShow)));
        pushItem();
        TestSupport.idleUntil("the episode pushed", () -> sBox.pushes() == pushes + 1);
        assertEquals("t1s1e1", sBox.lastPush());
        // once the push is done, the item serves the next one
        TestSupport.idleUntil("the item enabled again", () -> shadowOf(activity).getOptionsMenu().findItem(R.id.push2tv).isEnabled());
        pushItem();
        TestSupport.idleUntil("the second push", () -> sBox.pushes() == pushes + 2);

        // The cast page pushes the movie it belongs to.
        page(new CastAndCrewModel().set(new AssetRef("m2", AssetType.Movie)));
        pushItem();
        TestSupport.idleUntil("the movie pushed", () -> sBox.pushes() == pushes + 3);
        assertEquals("m2", sBox.lastPush());
    }

    @Test
    public void thePlayerPushesAtTheLastLocationInSeconds() {
        connectBox();
        page(new VodModel().set(new AssetRef("m3", AssetType.Movie)));
        // Play starts the player for a result; the captured intent is used below to hand that
        // result back.
        await("play", v -> v.getId() == R.id.play).performClick();
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        // what the player leaves behind: the position it reported, in seconds
        ReflectionHelpers.<Vod>getField(screen(), "mVod").setLastLocation(90, LastLocationState.PAUSE, null);
        // Delivering result code 1 makes the page push the title at the stored position, as
        // "m3/90": the id, a slash and the seconds.
        shadowOf(activity).receiveResult(player.intent, 1, null);
        TestSupport.idleUntil("the push", () -> sBox.lastPush().equals("m3/90"));
    }

    @Test
    public void anAddressThatIsNotIpv4IsRefused() {
        menu(MenuView.Id.Devices);
        view(R.id.add).performClick();
        idle();
        ((EditText) view(R.id.address)).setText("fe80::1");
        view(R.id.submit).performClick();
        idle();
        // An IPv6 address gets the error toast, and submit is still found, so the address form
        // stays open.
        assertEquals(activity.getString(R.string.add_device_error), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.submit) != null);
        assertFalse(devices().containsKey("fe80::1"));
    }

    @Test
    public void aBoxThatDoesNotAnswerFailsToConnect() {
        menu(MenuView.Id.Devices);
        // Added through Discovery directly, without the form; the connect below ends in the failed
        // status and leaves no active device.
        Discovery.self.addDeviceByAddress("127.0.0.3");
        idle();
        View row = row("127.0.0.3");
        row.findViewById(R.id.connect).performClick();
        TestSupport.idleUntil("the failure", () -> text(row).contains(activity.getString(R.string.devicesItem_status_failed)));
        assertFalse(Discovery.self.getActiveDevice().isValid());
        row.findViewById(R.id.forget).performClick();
    }

    @Test
    public void aRowReboundToAnotherDeviceShowsItClosed() {
        boxRow();
        Discovery.self.addDeviceByAddress("127.0.0.4");
        // idleFor moves the clock 100 ms, unlike idle(), so timed work for the added device runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = boxRow();
        row.findViewById(R.id.more_info_toggle).performClick();
        // Only 50 ms after the toggle, the row is still part way through opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // the list recycles the row, still opening, for the other device
        ListView list = (ListView) view(R.id.list);
        // Passing the row as convertView rebinds it to the other device the way the ListView
        // recycles rows.
        list.getAdapter().getView(position("127.0.0.4"), row, list);
        // Two seconds lets any running animation finish before the closed state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A closed row has the toggle back at rotation 0 and more_info hidden by a negative bottom
        // margin.
        assertEquals(0f, row.findViewById(R.id.more_info_toggle).getRotation(), 0f);
        // Measured at an exact 480 px width and unbounded height before the margin is read.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(((ViewGroup.MarginLayoutParams) row.findViewById(R.id.more_info).getLayoutParams()).bottomMargin < 0);
        // The extra device stops being a favourite, so it is not saved for later tests.
        Discovery.self.getDevices().get("127.0.0.4").setFavorite(false);
    }

    @Test
    public void aRowWithoutButtonsTakesNoWidthForThem() {
        menu(MenuView.Id.Devices);
        Discovery.self.addDeviceByAddress("127.0.0.4");
        idle();
        Device device = Discovery.self.getDevices().get("127.0.0.4");
        device.setFavorite(false);
        // connecting, and no longer a favourite: none of connect, disconnect and forget shows
        device.getApi().connect(null);
        ListView list = (ListView) view(R.id.list);
        // A fresh row from the adapter (no convertView); the connect button's parent is the
        // container that holds all three buttons.
        View buttons = (View) list.getAdapter().getView(position("127.0.0.4"), null, list).findViewById(R.id.connect).getParent();
        buttons.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With none of the buttons shown, the container measures to zero width.
        assertEquals(0, buttons.getMeasuredWidth());
        // Runs the callbacks queued by the connect before restore() resets the state.
        idle();
    }

    // ---- helpers ----
    private int position(String address) {
        // Returns the adapter index of the device with this address, or -1 when none matches; the
        // adapter's items are Devices.
        Adapter adapter = ((ListView) view(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) if (((Device) adapter.getItem(i)).getAddress().equals(address)) return i;
        return -1;
    }

    private static ConnectivityManager manager() {
        // The same ConnectivityManager instance the app queries, so the shadow's network infos
        // reach the app.
        return ReflectionHelpers.getField(Connectivity.self, "mConnectivityManager");
    }

    private static Map<String, Device> devices() {
        // The registry's backing map itself, so clear() and putAll() change what Discovery.self
        // holds.
        return ReflectionHelpers.getField(Discovery.self.getDevices(), "mDevices");
    }

    /** Empties the device list once the background scan has found the box; returns what it held. */
    private static Map<String, Device> emptyRegistry() {
        // Waits first so the copy returned holds the box.
        TestSupport.idleUntil("the box found", () -> devices().containsKey(sBox.address()));
        // A copy taken before the clear; the caller puts it back with putAll.
        Map<String, Device> known = new HashMap<>(devices());
        devices().clear();
        return known;
    }

    /** The box's row on the Devices screen (a scan first when it is not listed yet). */
    private View boxRow() {
        // Opens the Devices screen only when the list pane is not already showing.
        if (pane() != R.id.list) menu(MenuView.Id.Devices);
        // Scans only when the box is not listed yet, which saves a scan on later calls.
        if (row(sBox.address()) == null) view(R.id.refresh).performClick();
        TestSupport.idleUntil("the box's row", () -> row(sBox.address()) != null);
        return row(sBox.address());
    }

    private void connectBox() {
        boxRow().findViewById(R.id.connect).performClick();
        // Waits on the active device's state rather than on the row's text.
        TestSupport.idleUntil("connected", () -> Discovery.self.getActiveDevice().getState() == Device.State.Connected);
    }

    private void menu(MenuView.Id id) {
        // Menu items are found by a tag equal to their MenuView.Id.
        activity.findViewById(R.id.menu).findViewWithTag(id).performClick();
        idle();
    }

    /** Shows a page and waits for its push item (shown once the title has loaded). */
    private void page(ScreenModel model) {
        // The wait checks that the fragment's model is this very instance, so a previous page
        // whose push item is enabled does not end it early.
        activity.show(model, History.Forward);
        TestSupport.idleUntil("the page's push item", () -> {
            Menu menu = shadowOf(activity).getOptionsMenu();
            return ((ModelFragment) screen()).getModel() == model && menu.findItem(R.id.push2tv) != null
                    && menu.findItem(R.id.push2tv).isVisible() && menu.findItem(R.id.push2tv).isEnabled();
        });
    }

    private void pushItem() {
        // performIdentifierAction returns false when no item handles the id, which fails the
        // assert.
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.push2tv, 0));
        idle();
    }

    private static void idle() {
        // Runs the main looper's due tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    private View view(int id) {
        // Searches only under the screen container, so views in the menu or elsewhere do not
        // match.
        return activity.findViewById(R.id.screen).findViewById(id);
    }

    private int pane() {
        View animator = view(R.id.animator);
        // Gives 0 when the screen has no animator, which equals no pane id.
        return animator == null ? 0 : ((ViewAnimator) animator).getCurrentView().getId();
    }

    private View row(String address) {
        ListView list = (ListView) view(R.id.list);
        // Walks only the attached children, so a row scrolled off is not found and null comes
        // back.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(address)) return list.getChildAt(i);
        }
        return null;
    }

    private WebView web() {
        // The first shown WebView under the screen, in depth-first order.
        return (WebView) find(activity.findViewById(R.id.screen), v -> v instanceof WebView);
    }

    private View await(String what, Predicate<View> test) {
        // Searches again after the wait and returns the first match in depth-first order.
        TestSupport.idleUntil(what, () -> find(activity.getWindow().getDecorView(), test) != null);
        return find(activity.getWindow().getDecorView(), test);
    }

    private static View find(View v, Predicate<View> test) {
        // A hidden view never matches, and since isShown also checks parents, nothing under a
        // hidden group matches either.
        if (v.isShown() && test.test(v)) return v;
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View v) {
        // A hidden TextView counts as empty; groups join their children's text with newlines, so a
        // status shows in the text only while shown.
        if (v instanceof TextView t) return t.isShown() ? t.getText().toString() : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) b.append(text(g.getChildAt(i))).append('\n');
        return b.toString();
    }
}
