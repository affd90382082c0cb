/*
 * Drives PlayerActivity under Robolectric. Each job test opens a title's page in MainActivity,
 * presses its play or trailer button, builds the PlayerActivity from the intent that press
 * started, and advances the main looper's clock to move playback along. Every media URL the
 * backend hands out is registered with ShadowMediaPlayer together with a duration, so preparing
 * and playing run on that clock. New player states go into states, created media players into
 * mediaPlayers, and server requests after the player starts are counted from mark. The state-rule
 * tests at the end drive a bare Player task by task.
 */
package com.ixdezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;
import com.ixdezo.fragments.VodFragment;
import com.ixdezo.fragments.VodModel;
import com.ixdezo.fragments.base.History;
import com.ixdezo.player.Player;
import com.ixdezo.player.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;

/**
 * The player from the title page's play and trailer buttons, against the backend stand-in, with
 * each media URL registered in Robolectric's media player: one test a job, then the
 * state rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Kept from TestSupport.backend() to build media URLs, record purchases and read the requests
     * it has received.
     */
    private BackendServer server;
    /**
     * The MainActivity holding the title page; play() reuses it while the same title is shown.
     */
    private MainActivity main;
    /**
     * Controller of the latest PlayerActivity, so a test can pause, stop and destroy it.
     */
    private ActivityController<PlayerActivity> controller;
    /**
     * The intent the page started for a result; pushToTv hands the player's result back with it.
     */
    private Intent started;
    /**
     * Size of the request log when the player was built; count and requested look only at later
     * requests, so calls from setup and earlier plays are not counted.
     */
    private int mark;
    /**
     * New states of the player in order, cleared on each play(); the callback is added before
     * setup() so the first states are caught.
     */
    private final List<State> states = new ArrayList<>();
    /**
     * Every MediaPlayer created, oldest first, so the last one belongs to the current player.
     */
    private final List<MediaPlayer> mediaPlayers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.backend();
        for (String id : new String[] {"m1", "m2", "m3", "m4", "m5", "t1s1e2", "t1s2e2"}) {
            // Each title gets a 60 s video and a 20 s trailer.
            media(id + "/VIDEO", 60000);
            media(id + "/TRAILER", 20000);
        }
        // The two ads last 3 s each.
        media("ad1/VIDEO", 3000);
        media("ad2/VIDEO", 3000);
        // The create listener is set again in every test, so mediaPlayers only collects the
        // players of this test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayers.add(player));
    }

    // ---- jobs ----

    @Test
    public void playsAMovieFromItsPage() {
        signIn(Credentials.anonymous);
        PlayerActivity player = play("m5", AssetType.Movie, R.id.play);
        // waitFor runs the looper until the playback's player is in the given state.
        waitFor(player, State.Playing);
        // The player plays the page's own Vod object, checked by identity against the page's
        // private mVod.
        assertSame(ReflectionHelpers.getField(page(), "mVod"), player.getPlayback().vod);
        // The request log shows that the play link was asked for this movie.
        assertTrue(requested("GET /ixdezo-stb-ws/play?assetId=m5&assetType=MOVIE"));
        assertEquals(server.url() + "/media/m5/VIDEO.mp4", player.getPlayback().stream.getUrl());
        assertEquals("Little Giant", text(player, R.id.title));
        // started by the activity once prepared, never before
        assertEquals(List.of(State.Preparing, State.Prepared, State.Playing), states.subList(states.indexOf(State.Preparing), states.indexOf(State.Playing) + 1));
    }

    @Test
    public void titlesOfAnEpisodeAndATrailer() {
        signIn("anna@example.com", "anna2014");
        PlayerActivity episode = play("t1s1e2", AssetType.TvEpisode, R.id.play);
        waitFor(episode, State.Playing);
        // An episode's title line joins the show's name with its season and episode.
        assertEquals("Harbour Street  Season 1, episode 2", text(episode, R.id.title));

        // A different title from the one shown, so play() opens its page first.
        PlayerActivity trailer = play("m2", AssetType.Movie, R.id.trailer);
        waitFor(trailer, State.Playing);
        assertEquals("Trailer  Northern Lights Express", text(trailer, R.id.title));
        // A trailer hides the like button.
        assertEquals(View.GONE, trailer.findViewById(R.id.like).getVisibility());
        assertEquals(server.url() + "/media/m2/TRAILER.mp4", trailer.getPlayback().stream.getUrl());
        // The pause is what would report a last location for a film; the check below finds none
        // for the trailer.
        trailer.findViewById(R.id.pause).performClick();
        waitFor(trailer, State.Paused);
        // neither a play link nor a last location for a trailer
        assertFalse(requested("/play?") || requested("lastlocation"));
    }

    @Test
    public void playErrorsToastTheirMessagesAndClose() {
        // streams opened on other devices: Dan's plan allows one, his household (with Eva) two,
        // and the episode t1s2e2 is licensed for one
        signIn("dan@example.com", "dan2014");
        // Each play link asked for here stays open for the rest of the test, filling the limits
        // that the next three plays run into.
        openStream("t1s2e2", AssetType.TvEpisode);
        signIn("eva@example.com", "eva2014");
        openStream("m2", AssetType.Movie);

        signIn("dan@example.com", "dan2014");
        // The same title is refused for different reasons depending on the account that asks:
        // first its own limit, then the household's.
        assertClosesWith("m5", AssetType.Movie, R.string.ixdezo_error_streams_limit_subscriber);
        signIn("eva@example.com", "eva2014");
        assertClosesWith("m5", AssetType.Movie, R.string.ixdezo_error_streams_limit_household);
        signIn("anna@example.com", "anna2014");
        assertClosesWith("t1s2e2", AssetType.TvEpisode, R.string.ixdezo_error_streams_limit_asset);
    }

    @Test
    public void pauseResumeSeekAndScrubFromTheBottomPanel() {
        signIn(Credentials.anonymous);
        // Registers m2's video again with 3,725,000 ms, which is 1 h 2 min 5 s, so the time text
        // has hours.
        media("m2/VIDEO", 3725000);
        PlayerActivity player = play("m2", AssetType.Movie, R.id.play);
        waitFor(player, State.Playing);
        // Five seconds of looper time become the 0:00:05 position.
        idle(5000);
        player.findViewById(R.id.pause).performClick();
        waitFor(player, State.Paused);
        assertEquals("0:00:05 / 1:02:05", text(player, R.id.time));
        assertEquals(View.VISIBLE, player.findViewById(R.id.resume).getVisibility());

        player.findViewById(R.id.resume).performClick();
        waitFor(player, State.Playing);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());

        View scrubber = player.findViewById(R.id.scrubber);
        // A touch in the middle of the scrubber aims at half the duration.
        float half = scrubber.getWidth() / 2f;
        // Pressing the scrubber pauses playback until the finger lifts.
        touch(scrubber, MotionEvent.ACTION_DOWN, half);
        waitFor(player, State.Paused);
        touch(scrubber, MotionEvent.ACTION_MOVE, half);
        touch(scrubber, MotionEvent.ACTION_UP, half);
        waitFor(player, State.Playing);
        int position = player.getPlayback().player.getPosition();
        // Accepts half the duration, 1,862,500 ms, give or take one pixel's worth of time (3725000
        // / width ms) plus 100 ms of play after the seek.
        assertTrue("position " + position, Math.abs(position - 3725000 / 2) < 3725000 / scrubber.getWidth() + 100);
    }

    @Test
    public void resumeDialogResumesRestartsOrCloses() {
        signIn("anna@example.com", "anna2014");
        // The page is opened first, which clears any stored location, and only then is the 40 s
        // location stored; play() then reuses this page, so the location survives.
        open("m2", AssetType.Movie);
        setLastLocation("m2", AssetType.Movie, 40);

        PlayerActivity resumed = play("m2", AssetType.Movie, R.id.play);
        // A stored location makes the player ask first; resume seeks to it, so the position is at
        // least 40,000 ms.
        resumeDialog().findViewById(R.id.resume_popup_resume).performClick();
        waitFor(resumed, State.Playing);
        assertTrue(resumed.getPlayback().player.getPosition() >= 40000);
        // The STOP report is awaited before the next play, which must show the dialog again.
        controller.pause().stop().destroy();
        waitForRequest("\"state\":\"STOP\"");

        PlayerActivity cancelled = play("m2", AssetType.Movie, R.id.play);
        // Backing out of the dialog finishes the player without playing.
        resumeDialog().onBackPressed();
        idle(100);
        assertTrue(cancelled.isFinishing());

        PlayerActivity restarted = play("m2", AssetType.Movie, R.id.play);
        resumeDialog().findViewById(R.id.resume_popup_restart).performClick();
        waitFor(restarted, State.Playing);
        // Restart begins before the stored location, and no Seeking state was entered.
        assertTrue(restarted.getPlayback().player.getPosition() < 40000);
        assertFalse(states.contains(State.Seeking));
    }

    @Test
    @Config(instrumentedPackages = "com.ixdezo.views.player") // its rate is kept on the clock the test runs
    public void lastLocationIsReportedAndKept() {
        signIn("anna@example.com", "anna2014");
        PlayerActivity player = play("m5", AssetType.Movie, R.id.play);
        waitFor(player, State.Playing);
        // 31 s of play goes just past the 30 s reporting interval once.
        idle(31000);
        player.findViewById(R.id.pause).performClick();
        // The pause reports 31 s; the recent list entry and the STARTED and first PLAYING reports,
        // both at 0, were sent when playback began and are found since mark.
        waitForRequest(report("m5", 31, "PAUSE"));
        waitForRequest("POST /ixdezo-stb-ws/lists/recent {\"assetId\":\"m5\"}");
        waitForRequest(report("m5", 0, "STARTED"));
        waitForRequest(report("m5", 0, "PLAYING"));
        // once more after the configured 30 seconds, not at every tick
        TestSupport.idleUntil("a second PLAYING", () -> count("\"state\":\"PLAYING\"") == 2);
        // The page's Vod carries the reported 31 s as its last location.
        assertEquals(31, Vod.cast(ReflectionHelpers.getField(page(), "mVod")).getLastLocation());
        controller.pause().stop().destroy();
        // Destroying the player sends a final STOP at the same position.
        waitForRequest(report("m5", 31, "STOP"));
    }

    @Test
    public void parentalBadgeFadesAfterTenSecondsOfPlay() {
        signIn(Credentials.anonymous);
        PlayerActivity player = play("m2", AssetType.Movie, R.id.play);
        ImageView badge = player.findViewById(R.id.parental_rating);
        waitFor(player, State.Playing);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Alpha 255 is fully opaque.
        assertEquals(255, badge.getDrawable().getAlpha());
        idle(6000);
        player.findViewById(R.id.pause).performClick();
        // Twenty seconds paused leave the badge opaque: only time spent playing counts toward the
        // fade.
        idle(20000);
        assertEquals(255, badge.getDrawable().getAlpha());
        player.findViewById(R.id.resume).performClick();
        idle(6000);
        // Six more seconds of play make twelve in all, past ten, so the badge has faded to alpha
        // 0.
        assertEquals(0, badge.getDrawable().getAlpha());
    }

    @Test
    public void anAdPlaysBeforeTheVideo() {
        signIn("anna@example.com", "anna2014");
        PlayerActivity player = play("m1", AssetType.Movie, R.id.play);
        // The first Playing state belongs to the ad.
        TestSupport.idleUntil("the ad", () -> player.getPlayback().player.getState() == State.Playing);
        assertEquals("ad1", player.getPlayback().ad.getAssetId());
        // While the ad plays the top panel is hidden and push to TV is gone.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.panel_top).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.push2tv).getVisibility());
        // This ad has an enabled scrubber, unlike the m4 ad below.
        assertTrue(player.findViewById(R.id.scrubber).isEnabled());
        waitForRequest("GET /ads/track/ad1/start");
        // No last location is put for m1 while only the ad has played.
        assertFalse(requested("lastlocation/m1?method=put"));

        // The playback's ad id becomes empty once the ad ends and the video plays.
        TestSupport.idleUntil("the video", () -> player.getPlayback().ad.getAssetId().isEmpty() && player.getPlayback().player.getState() == State.Playing);
        waitForRequest("GET /ads/track/ad1/complete");
        // The newest media player holds m1's video URL as its data source.
        assertEquals(DataSource.toDataSource(server.url() + "/media/m1/VIDEO.mp4"), shadowOf(mediaPlayers.get(mediaPlayers.size() - 1)).getDataSource());
        // The video starts near zero, with no seek.
        assertTrue(player.getPlayback().player.getPosition() < 1000);
        assertFalse(states.contains(State.Seeking));
        assertEquals(View.VISIBLE, player.findViewById(R.id.panel_top).getVisibility());
        // the badge fades after the ad as it does without one
        idle(12000);
        assertEquals(0, ((ImageView) player.findViewById(R.id.parental_rating)).getDrawable().getAlpha());

        // an ad that cannot be skipped gives no scrubber
        PlayerActivity other = play("m4", AssetType.Movie, R.id.play);
        TestSupport.idleUntil("the ad", () -> other.getPlayback().player.getState() == State.Playing);
        assertEquals("ad2", other.getPlayback().ad.getAssetId());
        assertFalse(other.findViewById(R.id.scrubber).isEnabled());
    }

    @Test
    @Config(shadows = PlayerTest.DrmClient.class)
    public void drmRightsAreAskedBeforeTheVideo() {
        // m3 is the stand-in's one title that requires DRM, and only this test plays it, so the
        // DrmManager singleton is made here, reading the setting (and following it afterwards)
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("api.ixdezo", 0);
        String key = RuntimeEnvironment.getApplication().getString(R.string.api_ixdezo_drm_key);
        settings.edit().putBoolean(key, true).commit();
        signIn("anna@example.com", "anna2014");
        PlayerActivity player = play("m3", AssetType.Movie, R.id.play);
        // The shadowed client stores the request it is given; acquireRights is called from the
        // player's start.
        TestSupport.idleUntil("the rights request", () -> DrmClient.request != null);
        assertEquals(server.url() + "/media/m3/VIDEO.mp4", DrmClient.request.get("WVAssetURIKey"));
        assertTrue(((String) DrmClient.request.get("WVCAUserDataKey")).startsWith("m3;"));
        assertTrue(((String) DrmClient.request.get("WVDRMServerKey")).endsWith("/drm/widevine"));
        // Half a second later the media player has still not been started, because the rights
        // answer has not come.
        idle(500);
        assertEquals(State.Idle, player.getPlayback().player.getState());

        // refused, as ever: the player goes on to the video all the same
        DrmClient.refuse();
        waitFor(player, State.Playing);
        // Turns the switch back off so later tests in the same process do not ask for rights.
        settings.edit().putBoolean(key, false).commit();
    }

    @Test
    public void pushToTvClosesThePlayerAndThePagePushesAtTheLastLocation() {
        signIn(Credentials.anonymous);
        PlayerActivity player = play("m5", AssetType.Movie, R.id.play);
        waitFor(player, State.Playing);
        // Seven seconds of play before the push.
        idle(7000);
        // Push to TV finishes the player with result code 1 for the page.
        player.findViewById(R.id.push2tv).performClick();
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
        controller.pause().stop().destroy();
        idle(100);
        // After the player is destroyed, the page's Vod holds the 7 s position.
        assertEquals(7, Vod.cast(ReflectionHelpers.getField(page(), "mVod")).getLastLocation());

        // no Wi-Fi nor Ethernet here, so the push's first step tells so
        ConnectivityManager network = ReflectionHelpers.getField(Connectivity.self, "mConnectivityManager");
        // Wi-Fi is reported disconnected on the shadowed ConnectivityManager held by the app's
        // Connectivity.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Hands the player's result back to the page as the system would, with the intent kept by
        // play().
        shadowOf(main).receiveResult(started, shadowOf(player).getResultCode(), null);
        idle(100);
        assertEquals(main.getString(R.string.devices_noConnection_toast), ShadowToast.getTextOfLatestToast());
    }

    // ---- state rules ----

    @Test
    public void playIsTakenOnlyInIdle() {
        signIn(Credentials.anonymous);
        PlayerActivity activity = play("m5", AssetType.Movie, R.id.play);
        waitFor(activity, State.Playing);
        Player player = activity.getPlayback().player;
        int created = mediaPlayers.size();
        // play is ignored while Playing: the state and the count of media players stay the same.
        player.play(server.url() + "/media/m2/VIDEO.mp4");
        idle(100);
        assertEquals(State.Playing, player.getState());
        assertEquals(created, mediaPlayers.size());

        // release returns the player to Idle, after which play builds exactly one more
        // MediaPlayer.
        player.release();
        idle(100);
        assertEquals(State.Idle, player.getState());
        player.play(server.url() + "/media/m2/VIDEO.mp4");
        waitFor(activity, State.Playing);
        assertEquals(created + 1, mediaPlayers.size());
    }

    @Test
    public void seekWhilePausedStaysPaused() {
        signIn(Credentials.anonymous);
        PlayerActivity activity = play("m5", AssetType.Movie, R.id.play);
        waitFor(activity, State.Playing);
        Player player = activity.getPlayback().player;
        player.pause();
        waitFor(activity, State.Paused);
        // Cleared so that only the seek's own states are compared.
        states.clear();
        player.seekTo(20000);
        idle(100);
        assertEquals(List.of(State.Seeking, State.Paused), states);
        // the media player runs while it seeks (SeekingState.seekTo), until Paused stops it again
        assertEquals(20, player.getPosition() / 1000);
        // The shadow reports the media player stopped again after the seek.
        assertFalse(shadowOf(mediaPlayers.get(mediaPlayers.size() - 1)).isReallyPlaying());
    }

    @Test
    public void completionAndErrorsCloseThePlayer() {
        signIn("anna@example.com", "anna2014");
        PlayerActivity completed = play("m5", AssetType.Movie, R.id.play);
        waitFor(completed, State.Playing);
        // 61 s passes the 60 s video, so it completes; a completed title is reported at 0 with
        // FINISH.
        idle(61000);
        assertTrue(states.contains(State.Completed));
        waitForRequest(report("m5", 0, "FINISH"));
        assertTrue(completed.isFinishing());

        PlayerActivity failed = play("m5", AssetType.Movie, R.id.play);
        waitFor(failed, State.Playing);
        idle(3000);
        // A server-died error after 3 s of play sends the player to Idle, closes it and reports 3
        // s with STOP.
        shadowOf(mediaPlayers.get(mediaPlayers.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle(100);
        assertEquals(State.Idle, failed.getPlayback().player.getState());
        assertTrue(failed.isFinishing());
        waitForRequest(report("m5", 3, "STOP"));

        // a source the media player cannot open
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url() + "/media/m2/VIDEO.mp4"), new java.io.IOException("unreadable"));
        PlayerActivity unreadable = play("m2", AssetType.Movie, R.id.play);
        TestSupport.idleUntil("the player closed", unreadable::isFinishing);
        assertTrue(states.contains(State.Error));
    }

    @Test
    public void positionPast95PercentIsReportedAs0() {
        signIn("anna@example.com", "anna2014");
        PlayerActivity activity = play("m5", AssetType.Movie, R.id.play);
        waitFor(activity, State.Playing);
        Player player = activity.getPlayback().player;
        idle(3000);
        player.pause();
        // 57,500 of 60,000 ms is about 95.8%, past 95%, so the PAUSE report holds 0.
        player.seekTo(57500);
        waitForRequest(report("m5", 0, "PAUSE"));
        // 56,000 ms is about 93.3%, under 95%, so it is reported as 56 s.
        player.seekTo(56000);
        waitForRequest(report("m5", 56, "PAUSE"));
    }

    @Test
    public void tappedPanelsFadeOutAgain() {
        signIn(Credentials.anonymous);
        PlayerActivity player = play("m5", AssetType.Movie, R.id.play);
        waitFor(player, State.Playing);
        View panels = player.findViewById(R.id.panels_holder);
        // After 6 s of play the panels have faded to alpha 0.
        idle(6000);
        assertEquals(0f, panels.getAlpha(), 0f);
        // A touch brings them back to full alpha within a second; then they fade again after the
        // same 6 s.
        touch(panels, MotionEvent.ACTION_DOWN, 10);
        idle(1000);
        assertEquals(1f, panels.getAlpha(), 0f);
        idle(6000);
        assertEquals(0f, panels.getAlpha(), 0f);
    }

    @Test
    @Config(shadows = PlayerTest.StrictMediaPlayer.class)
    public void aPlayerLeftWhilePreparingReleasesItsMediaPlayer() {
        signIn(Credentials.anonymous);
        // a stream that takes its time to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/m5/VIDEO.mp4"), new ShadowMediaPlayer.MediaInfo(60000, -1));
        PlayerActivity player = play("m5", AssetType.Movie, R.id.play);
        waitFor(player, State.Preparing);
        // Destroyed while Preparing; StrictMediaPlayer throws if stop() is called in that state,
        // so the media player has to be released without being stopped.
        controller.pause().stop().destroy();
        MediaPlayer media = mediaPlayers.get(mediaPlayers.size() - 1);
        // END is the shadow's state once release() has been called.
        TestSupport.idleUntil("the media player released", () -> shadowOf(media).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void aPreparedPlayerSeeksToItsEstimateOnce() {
        Player player = player();
        // The estimate is set before play, so once prepared the player seeks to it.
        player.setEstimatedPosition(20000);
        player.play(server.url() + "/media/m5/VIDEO.mp4");
        // Stops at a second Seeking or after 50 tasks; the list then shows there was exactly one
        // seek.
        runTasksUntil(() -> Collections.frequency(states, State.Seeking) > 1);
        assertEquals(List.of(State.Preparing, State.Prepared, State.Seeking, State.Prepared), states);
    }

    @Test
    public void aSeekWhilePreparedLeavesTheMediaStill() {
        Player player = player();
        player.play(server.url() + "/media/m5/VIDEO.mp4");
        runTasksUntil(() -> player.getState() == State.Prepared);
        states.clear();
        // Seeking in Prepared returns to Prepared without starting the media player.
        player.seekTo(20000);
        runTasksUntil(() -> states.contains(State.Prepared));
        assertEquals(List.of(State.Seeking, State.Prepared), states.subList(0, 2));
        assertFalse(mediaPlayers.get(mediaPlayers.size() - 1).isPlaying());
    }

    @Test
    public void aDetachedSurfaceIsNotGivenToTheNextMediaPlayer() {
        Player player = player();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        player.attachSurface(surface);
        // The callbacks are copied before being called, so a callback that adds or removes
        // callbacks does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) callback.surfaceCreated(surface.getHolder());
        // Detached before play; the new media player's mSurfaceHolder must stay null.
        player.attachSurface(null);
        player.play(server.url() + "/media/m5/VIDEO.mp4");
        runTasksUntil(() -> player.getState() == State.Preparing);
        assertNull(ReflectionHelpers.getField(mediaPlayers.get(mediaPlayers.size() - 1), "mSurfaceHolder"));
    }

    // ---- helpers ----

    /** The platform's media player, whose stop() throws unless it is prepared, started, paused, stopped or completed. */
    @Implements(MediaPlayer.class)
    public static class StrictMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        protected void _stop() {
            // The states before prepare completes, and ERROR, throw; every other state goes on to
            // the shadow's own stop.
            if (EnumSet.of(ShadowMediaPlayer.State.IDLE, ShadowMediaPlayer.State.INITIALIZED, ShadowMediaPlayer.State.PREPARING,
                    ShadowMediaPlayer.State.ERROR).contains(getState())) throw new IllegalStateException("stop() in " + getState());
            super._stop();
        }
    }

    /** A player of its own (no activity starting it), its states recorded. */
    private Player player() {
        // Built directly, with no surface and no activity around it.
        Player player = new Player();
        player.addCallback((p, oldState, newState) -> states.add(newState));
        return player;
    }

    /** Runs the main looper a task at a time (at most 50, so a player that seeks forever cannot hang the test). */
    private static void runTasksUntil(java.util.function.BooleanSupplier done) {
        // The condition is checked before each task, so no task runs once it holds.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Stands in for the platform's DRM client and its licence server: keeps the rights request and,
     * when the test says, refuses it, as a licence server stand-in always does.
     */
    @Implements(DrmManagerClient.class)
    public static class DrmClient {
        /**
         * Static so the test reads it through the class; it stays null until the player calls
         * acquireRights.
         */
        static volatile DrmInfoRequest request;
        /**
         * The listener the app registered; refuse() calls it.
         */
        static DrmManagerClient.OnErrorListener listener;

        @Implementation
        protected void setOnErrorListener(DrmManagerClient.OnErrorListener errorListener) {
            listener = errorListener;
        }

        @Implementation
        protected int acquireRights(DrmInfoRequest drmInfoRequest) {
            request = drmInfoRequest;
            // ERROR_NONE makes the request look accepted until refuse() reports the error.
            return DrmManagerClient.ERROR_NONE;
        }

        static void refuse() {
            // Sends a rights-not-installed error to the app's listener, with a null client.
            listener.onError(null, new DrmErrorEvent(0, DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "rights not acquired"));
        }
    }

    private void media(String path, int durationMs) {
        // Each URL is mapped to its duration with a 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/" + path + ".mp4"), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
    }

    private static void signIn(String login, String password) {
        signIn(new InternalCredentials(login, password));
    }

    private static void signIn(InternalCredentials credentials) {
        AtomicReference<ResultT<Profile>> result = new AtomicReference<>();
        SignInApi.start(credentials, result::set);
        TestSupport.idleUntil("sign-in", () -> result.get() != null);
        // Fails with the server's error text if sign-in did not succeed.
        assertTrue(result.get().error, result.get().success());
    }

    private static Asset fetch(String id, AssetType type) {
        AtomicReference<ResultT<Asset>> result = new AtomicReference<>();
        Asset.fetch(id, type, result::set);
        TestSupport.idleUntil("the title", () -> result.get() != null);
        return result.get().object;
    }

    /** Plays a title on another device of the signed-in subscriber: a play link asked for in this session. */
    private static void openStream(String id, AssetType type) {
        AtomicReference<Result> result = new AtomicReference<>();
        // updateVideoLink asks the server for a play link, which it counts as an open stream.
        Vod.cast(fetch(id, type)).updateVideoLink(result::set);
        TestSupport.idleUntil("the play link", () -> result.get() != null);
        assertTrue(result.get().error, result.get().success());
    }

    /** Buys the title for the signed-in subscriber, presses a button of its page (opened once) and starts the player it asks for. */
    private PlayerActivity play(String id, AssetType type, int button) {
        // The purchase is recorded on the server before the page is opened or its button pressed.
        server.purchase(Profile.active().getId(), id);
        // A new page is opened only when there is none or it shows another title; since open()
        // clears the stored location, a test that stores one after opening keeps it.
        if (main == null || page() == null || !id.equals(page().getModel().asset.getId())) open(id, type);
        TestSupport.idleUntil("the page's button", () -> {
            // the page has shown its title, so the poster knows it can play
            View v = page() == null || page().getView() == null || ((TextView) page().getView().findViewById(R.id.name)).length() == 0 ? null : page().getView().findViewById(button);
            return v != null && v.isShown();
        });
        page().getView().findViewById(button).performClick();
        // The page started PlayerActivity for a result; the intent builds the player and later
        // returns its result.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        // Requests from here on belong to this player.
        mark = server.requests().size();
        controller = Robolectric.buildActivity(PlayerActivity.class, started);
        states.clear();
        // The callback is added before setup() runs the lifecycle, so no state from starting is
        // missed.
        controller.get().getPlayback().player.addCallback((player, oldState, newState) -> states.add(newState));
        controller.setup();
        return controller.get();
    }

    /**
     * Opens the title's page in MainActivity, with no last location left by an earlier test (the
     * title is pooled, and the stand-in lives on).
     */
    private void open(String id, AssetType type) {
        // Cleared before opening, so the page loads without a last location.
        setLastLocation(id, type, 0);
        // Each open builds a new MainActivity and replaces main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.show(new VodModel().set(new AssetRef(id, type)), History.Forward);
    }

    private static void setLastLocation(String id, AssetType type, long seconds) {
        AtomicReference<Result> stored = new AtomicReference<>();
        // Stored with state STOP; only the callback is awaited, not its success.
        Vod.cast(fetch(id, type)).setLastLocation(seconds, LastLocationState.STOP, stored::set);
        TestSupport.idleUntil("the last location stored", () -> stored.get() != null);
    }

    private VodFragment page() {
        Object page = main.getSupportFragmentManager().findFragmentById(R.id.screen);
        // null when the screen holds no VodFragment; play() uses this to decide whether to open
        // the page.
        return page instanceof VodFragment ? (VodFragment) page : null;
    }

    private void assertClosesWith(String id, AssetType type, int message) {
        PlayerActivity player = play(id, type, R.id.play);
        // The player closes itself; the latest toast must then be the given message.
        TestSupport.idleUntil("the player closed", player::isFinishing);
        assertEquals(player.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static Dialog resumeDialog() {
        // ShadowDialog keeps the latest dialog made; only one that is showing counts.
        TestSupport.idleUntil("the resume dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void waitFor(PlayerActivity player, State state) {
        // Checks the current state, so it returns at once if the player is already in it.
        TestSupport.idleUntil(state.name(), () -> player.getPlayback().player.getState() == state);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Touches at x and half the view's height, then gives the view 50 ms of looper time to
        // react.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
        idle(50);
    }

    private static String report(String id, long seconds, String state) {
        // The text of a last-location PUT and its JSON body as they appear in the request log,
        // e.g. 31 and PAUSE for the pause report.
        return "lists/lastlocation/" + id + "?method=put {\"lastLocation\":" + seconds + ",\"state\":\"" + state + "\"}";
    }

    /** How many requests since the player started hold the text. */
    private long count(String part) {
        List<String> requests = server.requests();
        // Only requests from mark on are counted; mark is set in play().
        return requests.subList(mark, requests.size()).stream().filter(r -> r.contains(part)).count();
    }

    private boolean requested(String part) {
        return count(part) > 0;
    }

    private void waitForRequest(String part) {
        // Waits until a request holding the text appears after mark.
        TestSupport.idleUntil(part, () -> requested(part));
    }
}
