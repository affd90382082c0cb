/*
 * Drives the app's start and shell under Robolectric against the local BackendServer: the splash
 * and its server-resolution dialog, network failures, the side menu, back navigation, the admin
 * PIN, analytics hits and recovery of a lost session. Every test first reaches
 * TestSupport.backend(), directly or through anonymousMain, so the stored server info points at
 * that server before any activity is built. The server and the app's static singletons outlive
 * each test, so a test clears preferences, signs in again or restores what it changed instead of
 * assuming a fresh state. Asynchronous work is awaited by idling the main looper through
 * TestSupport.idleUntil, and dialogs are reached as ShadowDialog's latest dialog, so the order of
 * clicks decides which dialog a helper sees.
 */
package com.ixdezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.ServerInfo;
import com.ixdezo.dialogs.AdminPrivileges;
import com.ixdezo.dialogs.ServerResolutionDialog;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.SignUpModel;
import com.ixdezo.fragments.WatchlistModel;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ModelFragment;
import com.ixdezo.fragments.gallery.groups.GalleryHomeModel;
import com.ixdezo.utilities.Utils;
import com.ixdezo.views.MenuView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.backend.BackendServer;

/**
 * Start, side menu, navigation, admin PIN and analytics, from SplashActivity or
 * MainActivity against the backend stand-in. The splash tests need the stand-in on 18080, the
 * port the app's resolution setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * A number the BackendServer resolves to a service provider: the first-start test gets the
     * server's own spId back after entering it.
     */
    private static final String PHONE = "79990000001";

    @Test
    public void splashOpensHomeNoSoonerThanItsTimeout() throws Exception {
        TestSupport.backend();
        // Taken before the splash is built, so the measured span covers the splash's whole life up
        // to the point the helper sees it finishing.
        long created = System.currentTimeMillis();
        Intent next = splash(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(System.currentTimeMillis() - created >= App.self().getResources().getInteger(R.integer.prefs_splash_timeout));
        // The splash leaves a valid active profile behind, which MainActivity then relies on.
        assertTrue(Profile.active().isValid());

        // Building MainActivity from the intent the splash started repeats the real hand-off,
        // extras included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The pager's adapter fills asynchronously; reading a page title before any page exists
        // would fail on an empty adapter.
        TestSupport.idleUntil("Home's pages", () -> pager.getAdapter().getCount() > 0);
        assertEquals("New releases", pager.getAdapter().getPageTitle(0));
        // The menu marks the screen it opened, here Home, as selected.
        assertTrue(item(main, MenuView.Id.GalleryHome).isSelected());
    }

    @Test
    public void firstStartAsksForThePhoneNumberLaterStartsDoNot() throws Exception {
        BackendServer server = TestSupport.backend();
        // With the stored server info cleared the splash has no server, so it must show the
        // resolution dialog instead of going on.
        Preferences.self.clearAll();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = resolutionDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(PHONE);
        // The positive button starts the number lookup; splash() then idles until the splash
        // finishes, which only happens after a successful lookup.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(splash(splash));
        assertFalse(dialog.isShowing());
        // The stored URL is the loopback address with the default port, so the lookup wrote the
        // server the resolution returned, not the one backend() set.
        assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT, Preferences.self.getServerInfo().getServer());
        assertEquals(server.spId(), Preferences.self.getServerInfo().getServiceProviderId());

        // Resetting the shadow makes getLatestDialog return null unless the second splash opens a
        // dialog of its own.
        ShadowDialog.reset();
        assertNotNull(splash(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // A later start with server info already stored opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resolutionDialogStaysUpOnAnEmptyOrUnknownNumber() throws Exception {
        TestSupport.backend();
        Preferences.self.clearAll();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = resolutionDialog();
        // An empty field: the click must not start a lookup, so no progress dialog takes the
        // latest slot and the same dialog stays showing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.edit)).setText("70000000000");
        // An unknown number does start a lookup, so the progress dialog becomes the latest one; it
        // is captured right after the click to wait for it to close.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil("the lookup", () -> !progress.isShowing());
        // After a failed lookup the resolution dialog is still up, the splash stays open and
        // nothing valid is stored.
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        assertFalse(Preferences.self.getServerInfo().isValid());
    }

    @Test
    public void aResolutionWithNoCallbackStillClosesAndClearsTheFlag() throws Exception {
        MainActivity main = anonymousMain();
        // The flag is raised by hand and the dialog shown with a null callback, the path no splash
        // takes.
        ServerResolutionDialog.setServerResolutionNeeded(true);
        ServerResolutionDialog.show(main, null);
        AlertDialog dialog = resolutionDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(PHONE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil("the lookup", () -> !progress.isShowing());
        assertFalse(dialog.isShowing());
        // A successful lookup clears the flag even though there is no callback to report to.
        assertFalse(ServerResolutionDialog.isServerResolutionNeeded());
    }

    @Test
    public void splashClosesWithoutAConnectionOrAServer() throws Exception {
        TestSupport.backend();
        // Connectivity keeps its own ConnectivityManager in a private field; changing that
        // manager's shadow is what changes what the app sees.
        ConnectivityManager manager = ReflectionHelpers.getField(Connectivity.self, "mConnectivityManager");
        // The current active network is saved so the finally block can put it back;
        // Connectivity.self lives on into later tests.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            // With no active network the splash gives up already during setup, before any looper
            // idling.
            assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
            // The toast is posted, so the looper must run before its text can be read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(App.self().getString(R.string.noNetworkDialog_message), ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(manager).setActiveNetworkInfo(network);
        }

        // an unknown host is ServerUnavailable
        pointAt("http://nohost.invalid");
        // Here the network is present but the host cannot be resolved, so the splash closes
        // asynchronously after the failed request.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idleUntil("the splash to close", splash::isFinishing);
        assertEquals(App.self().getString(R.string.noNetworkDialog_title3), ShadowToast.getTextOfLatestToast());
        // No activity was started: the failure closes the splash without handing over to
        // MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aRequestThatCannotFindTheServerShowsTheNoConnectionToast() throws Exception {
        TestSupport.backend();
        // Sign-in happens while the app still points at the working server; only then is the
        // server swapped, so the failure comes from the profile update.
        signInAnonymously();
        pointAt("http://nohost.invalid");
        AtomicReference<Result> result = new AtomicReference<>();
        Profile.active().update(result::set);
        TestSupport.idleUntil("the profile", () -> result.get() != null);
        // An extra idle lets the toast posted after the callback appear; this path shows a
        // different message from the splash failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(App.self().getString(R.string.noNetworkDialog_title1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceIdFallsBackToAStoredOneWithoutTelephony() {
        String id = App.self().uuid();
        assertNotNull(id);
        // The id returned is the one kept under "uuid" in the default shared preferences, so a
        // later call can read the same value back.
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(App.self()).getString("uuid", null));
    }

    @Test
    public void redrawLoopEndsWhenItsActivityFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.enableRedrawLoop(activity);
        // The activity is finished before the looper runs, so the loop meets a finishing activity
        // on its next turn.
        activity.finish();
        // The first 50 ms let any redraw already queued run; only after clearing the flag does the
        // second window test whether the loop still invalidates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View decor = activity.getWindow().getDecorView();
        shadowOf(decor).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // No invalidation in the second window means the loop stopped rescheduling itself.
        assertFalse(shadowOf(decor).wasInvalidated());
    }

    @Test
    public void menuItemOpensItsScreen() throws Exception {
        MainActivity main = anonymousMain();
        // For an anonymous user the menu offers Sign in and hides the profile item.
        assertEquals(View.VISIBLE, item(main, MenuView.Id.SignIn).getVisibility());
        assertEquals(View.GONE, item(main, MenuView.Id.Profile).getVisibility());
        assertEquals("TV SHOWS", item(main, MenuView.Id.GalleryTvShows).getText().toString());

        item(main, MenuView.Id.GalleryMovies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TestSupport.idleUntil("the Movies pages", () -> pager.getAdapter().getCount() > 0);
        // Page 1 of the Movies screen is a genre page; its title comes from the BackendServer's
        // data.
        assertEquals("Drama", pager.getAdapter().getPageTitle(1));
        assertTrue(item(main, MenuView.Id.GalleryMovies).isSelected());
        assertFalse(item(main, MenuView.Id.GalleryHome).isSelected());
    }

    @Test
    public void backReturnsToThePreviousScreen() throws Exception {
        MainActivity main = anonymousMain();
        // Forward pushes the sign-in screen onto the back stack, and the menu follows the screen
        // shown.
        main.show(new SignInModel(), History.Forward);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(item(main, MenuView.Id.SignIn).isSelected());
        // Replace swaps the top screen without a new entry, so the stack still holds the one
        // Forward entry.
        main.show(new SignUpModel(), History.Replace);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main).getModel() instanceof SignUpModel);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back pops that entry, skipping the replaced sign-in screen, and returns to Home with its
        // menu item selected again.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main).getModel() instanceof GalleryHomeModel);
        assertTrue(item(main, MenuView.Id.GalleryHome).isSelected());

        main.show(new SignInModel(), History.Forward);
        // Opening a screen from the menu empties the back stack, so back afterwards has nothing to
        // pop and finishes the activity.
        item(main, MenuView.Id.GalleryMovies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anonymousUserOpeningWatchlistSignsInFirst() throws Exception {
        MainActivity main = anonymousMain();
        // For an anonymous user the Watchlist item only opens a dialog; the screen stays on Home
        // until the dialog is answered.
        item(main, MenuView.Id.Watchlist).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(screen(main).getModel() instanceof GalleryHomeModel);

        // The negative button is the one that leads to sign-in in this dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main).getModel() instanceof SignInModel);
        ((TextView) main.findViewById(R.id.login)).setText("anna@example.com");
        ((TextView) main.findViewById(R.id.password)).setText("anna2014");
        // After a successful sign-in the app continues to the watchlist the user first asked for.
        main.findViewById(R.id.submit).performClick();
        try {
            TestSupport.idleUntil("the watchlist", () -> screen(main).getModel() instanceof WatchlistModel);
            assertTrue(item(main, MenuView.Id.Watchlist).isSelected());
            assertEquals(View.GONE, item(main, MenuView.Id.SignIn).getVisibility());
            // The profile item now carries the signed-in user's display name.
            assertEquals("Anna Lind", item(main, MenuView.Id.Profile).getText().toString());
        } finally {
            // The signed-in profile is removed in any case, so later tests do not start with this
            // user active.
            ProfileManager.self.remove(Profile.active());
        }
    }

    @Test
    public void adminPinOnALongPressOfTheLogo() throws Exception {
        MainActivity main = anonymousMain();
        // A wrong PIN leaves privileges off and shows the error toast.
        assertFalse(enterPin(main, "0000"));
        assertEquals(App.self().getString(R.string.adminPrivileges_error), ShadowToast.getTextOfLatestToast());
        assertTrue(enterPin(main, "1213"));
    }

    @Test
    public void analyticsReachGoogleAnalyticsAndTheActivityLogs() throws Exception {
        BackendServer server = TestSupport.backend();
        MainActivity main = anonymousMain();
        // Entering the PIN itself sends a dialog event, which the scan below looks for.
        enterPin(main, "1213");
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(main).newTracker(R.xml.analytics).hits;
        // Hits recorded before the clicks are counted so only screen views from the two clicks
        // below are collected; the event and timing flags still scan every hit.
        int before = hits.size();
        item(main, MenuView.Id.GalleryMovies).performClick();
        item(main, MenuView.Id.Devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean dialogHit = false, apiHit = false;
        List<String> views = new ArrayList<>();
        for (int i = 0; i < hits.size(); i++) {
            Map<String, String> hit = hits.get(i);
            // The keys are the Measurement Protocol's parameters: &ea event action, &el event
            // label, &utc timing category, &t hit type and &cd screen name.
            dialogHit |= "dialog".equals(hit.get("&ea")) && "Dialog Admin Privileges".equals(hit.get("&el"));
            apiHit |= "api".equals(hit.get("&utc"));
            if (i >= before && "screenview".equals(hit.get("&t"))) views.add(hit.get("&cd"));
        }
        assertTrue(dialogHit && apiHit);
        // Exactly these two screen views, in click order; any other screen view after the count
        // would fail the equality.
        assertEquals(List.of("Gallery - Movies", "Devices"), views);

        // activity logs go out 5 minutes after the latest entry
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The upload runs on a background request, so moving the clock is not enough; the test
        // also waits until the server's log holds the dialog's entry.
        TestSupport.idleUntil("the activity logs", () -> server.activityLogs().toString().contains("Dialog Admin Privileges"));
        List<String> sections = new ArrayList<>();
        for (JsonElement log : server.activityLogs()) {
            JsonObject entry = log.getAsJsonObject();
            if ("Menu Navigation".equals(entry.get("event").getAsString())) sections.add(entry.get("section").getAsString());
        }
        // The list of sections is the failure message, so a mismatch shows what actually arrived.
        assertTrue(sections.toString(), sections.containsAll(List.of("Dialog Admin Privileges", "Gallery - Movies", "Devices")));
    }

    @Test
    public void insufficientPermissionsSignInAnonymouslyAgain() throws Exception {
        TestSupport.backend();
        signInAnonymously();
        Profile before = Profile.active();
        // Clearing the session's cookies makes the next request arrive without a session, which
        // the server refuses.
        before.getSession().getCookies().clear();
        AtomicReference<Result> result = new AtomicReference<>();
        // The update still succeeds because the app signs in anonymously again and retries.
        before.update(result::set);
        TestSupport.idleUntil("the profile", () -> result.get() != null);
        assertTrue(result.get().error, result.get().success());
        // The recovery replaced the active profile with a new one carrying a non-empty session id.
        assertNotSame(before, Profile.active());
        assertFalse(Profile.active().getSession().getJSessionId().isEmpty());
    }

    /**
     * Waits until the splash is finishing and returns the intent it started, or null if it closed
     * without starting one. getNextStartedActivity consumes what it returns, so every non-null
     * intent is kept as the looper is polled.
     */
    private static Intent splash(Activity splash) {
        AtomicReference<Intent> next = new AtomicReference<>();
        TestSupport.idleUntil("the splash to close", () -> {
            Intent intent = shadowOf(splash).getNextStartedActivity();
            if (intent != null) next.set(intent);
            return splash.isFinishing();
        });
        return next.get();
    }

    /**
     * Returns the latest dialog after checking that it is showing and carries the resolution
     * message; a progress or other dialog fails the check, and one that is not an AlertDialog
     * fails the cast.
     */
    private static AlertDialog resolutionDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(App.self().getString(R.string.serverResolution_message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Backend, anonymous sign-in, then the activity: MainActivity is built with an active profile,
     * and the idle lets its first loads run.
     */
    private static MainActivity anonymousMain() throws Exception {
        TestSupport.backend();
        signInAnonymously();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Signs in with the anonymous credentials and fails the test with the returned error unless it
     * succeeds.
     */
    private static void signInAnonymously() {
        AtomicReference<ResultT<Profile>> result = new AtomicReference<>();
        SignInApi.start(Credentials.anonymous, result::set);
        TestSupport.idleUntil("the anonymous sign-in", () -> result.get() != null);
        assertTrue(result.get().error, result.get().success());
    }

    /**
     * Stores server info for the given URL without any lookup, through setServerInfo called
     * reflectively; the next backend() call points the app back at the BackendServer.
     */
    private static void pointAt(String server) {
        ServerInfo info = new ServerInfo();
        info.setServer(server);
        info.setServiceProviderId("1");
        ReflectionHelpers.callInstanceMethod(Preferences.self, "setServerInfo", ClassParameter.from(ServerInfo.class, info));
    }

    /**
     * A long press on the logo opens the PIN dialog; the result is read from AdminPrivileges after
     * the looper has run, so it reflects what the dialog did with the PIN.
     */
    private static boolean enterPin(MainActivity main, String pin) {
        main.findViewById(R.id.logo).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AdminPrivileges.areAdminPrivilegesEnabled();
    }

    /**
     * Menu items are found by their MenuView.Id tag inside the menu view; an id with no such view
     * gives null.
     */
    private static TextView item(MainActivity main, MenuView.Id id) {
        return (TextView) main.findViewById(R.id.menu).findViewWithTag(id);
    }

    /**
     * The screen on show is whatever fragment sits in the screen container; getModel then tells
     * which screen model it runs.
     */
    private static ModelFragment<?> screen(MainActivity main) {
        return (ModelFragment<?>) main.getSupportFragmentManager().findFragmentById(R.id.screen);
    }
}
