/*
 * Runs the app's sign-in, sign-up, catalogue, watchlist, social and last-location calls end to end
 * against a BackendServer started once for the whole class on a free port. Before every test,
 * Preferences is pointed at that server, so the API classes build their requests from its url and
 * service provider id. Every asynchronous call goes through await or awaitResult. Each hands the
 * call a callback that stores into an AtomicReference, then turns Robolectric's main looper until
 * the reference is set or 20 seconds pass. The server is shared, so anything one test writes stays
 * visible to the tests that run after it.
 */
package com.ixdezo.api;

import android.os.Looper;

import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.auth.SignUpApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.ServerInfo;
import com.ixdezo.api.ixdeZo.types.SocialInfo;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;
import com.ixdezo.api.ixdeZo.types.enums.SocialEventType;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own API layer against the backend stand-in (stubs/server), started in this process.
 * One test a job: anonymous sign-in and configuration, sign-up then sign-in, watchlist, search,
 * like and comment, last location.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
    /**
     * Static and started only once, so accounts, watchlist entries, likes, comments and last
     * locations written by one test persist for the rest of the class run.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A free port, so a stand-in already running on 18080 does not get in the way.
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before every test so each one starts with Preferences holding this server's url and
     * service provider id, whatever an earlier test left there.
     */
    @Before
    public void pointAppAtServer() {
        ServerInfo info = new ServerInfo();
        info.setServer(server.url());
        info.setServiceProviderId(server.spId());
        // Where a resolved server is stored (Preferences.setServerInfo is package-private).
        ReflectionHelpers.callInstanceMethod(Preferences.self, "setServerInfo", ClassParameter.from(ServerInfo.class, info));
    }

    @Test
    public void anonymousSignInLoadsTheConfiguration() {
        // Credentials.anonymous goes through the same SignInApi path as a password login. A
        // successful sign-in also fills Configuration.self, which the asserts below read.
        ResultT<Profile> signIn = signIn(Credentials.anonymous);
        assertTrue(signIn.error, signIn.success());
        assertEquals(Profile.Type.Anonymous, Profile.active().getType());
        // The configuration's id matches the service provider id set in pointAppAtServer, showing
        // the configuration came from this server.
        assertEquals(server.spId(), Configuration.self.getId());
        assertTrue(Configuration.self.getSocialNetworks().contains(SocialConnection.Facebook));
        assertEquals(30000, Configuration.self.getLastLocationRate());
    }

    @Test
    public void signUpThenSignIn() {
        SignUpApi.Info info = new SignUpApi.Info();
        info.firstName = "Nina";
        info.lastName = "Berg";
        info.email = "nina@example.com";
        info.password = "nina2014";
        info.phoneNumber = "+79997654321";
        // await's T is inferred from the assignment target here; where the result is read inline,
        // as two lines below, the lambda parameter type must be written out instead.
        ResultT<Profile> signUp = await(callback -> SignUpApi.start(info, callback));
        assertTrue(signUp.error, signUp.success());
        // Sign-up leaves the new profile active and logged in without a separate sign-in call.
        assertEquals(Profile.Type.LoggedIn, Profile.active().getType());
        assertEquals("nina@example.com", Profile.active().getUserId());
        // Signing up again with the same e-mail comes back as a status on the result, not as an
        // exception.
        assertEquals(Status.SubscriberEmailAlreadyExists, await((ApiCallbackT<Profile> callback) -> SignUpApi.start(info, callback)).status);

        assertFalse(signIn("nina@example.com", "wrong2014").success());
        // The login differs from the sign-up e-mail only in letter case and still succeeds with
        // the same profile id, so the e-mail is matched case-insensitively.
        ResultT<Profile> signIn = signIn("NINA@example.com", "nina2014");
        assertTrue(signIn.error, signIn.success());
        assertEquals(signUp.object.getId(), signIn.object.getId());

        // The SMS pin the stand-in issued is the one it accepts.
        assertTrue(awaitResult(Profile::sendValidationSms).success());
        assertFalse(signIn.object.isValidated());
        // lastSmsPin reads back the pin the server issued to this address. Verifying it flips
        // isValidated on the same signIn.object, so the profile is updated in place.
        ResultT<Profile> verified = await(callback -> signIn.object.verifySmsCode(server.lastSmsPin("nina@example.com"), callback));
        assertTrue(verified.error, verified.success());
        assertTrue(signIn.object.isValidated());
    }

    @Test
    public void watchlistAddListAndDelete() {
        assertTrue(signIn(Credentials.anonymous).success());
        Vod vod = Vod.cast(fetch("m4", AssetType.Movie));
        // The anonymous profile can fetch the title but not change a watchlist; the refusal
        // arrives as a status, not a failure of the call itself.
        assertEquals(Status.InsufficientPermissions, awaitResult(vod::addToWatchlist).status);

        // Only the active sign-in changes here; the same vod object is reused and its next call
        // runs under the new user.
        assertTrue(signIn("boris@example.com", "boris2014").success());
        assertTrue(awaitResult(vod::addToWatchlist).success());
        assertTrue(vod.isInWatchlist());
        assertTrue(await(Assets::watchlist).object.contains(vod));

        // removeFromWatchlist is static and takes a list, so several titles can be removed in one
        // request.
        assertTrue(awaitResult(callback -> Vod.removeFromWatchlist(List.of(vod), callback)).success());
        assertFalse(vod.isInWatchlist());
        assertFalse(await(Assets::watchlist).object.contains(vod));
    }

    @Test
    public void searchByNameAndPrefix() {
        assertTrue(signIn(Credentials.anonymous).success());
        Assets found = await((ApiCallbackT<Assets> callback) -> Assets.search("harbour", callback)).object;
        // Both matches are checked by type at fixed positions, so the test also depends on the
        // server's result order: movie first, TV show second.
        assertEquals(2, found.size());
        assertEquals(AssetType.Movie, found.get(0).getType());
        assertEquals(AssetType.TvShow, found.get(1).getType());
        // A search with no match gives an empty, non-null Assets as a successful result.
        assertTrue(await((ApiCallbackT<Assets> callback) -> Assets.search("no such title", callback)).object.isEmpty());

        // The lowercase fragment matches titles starting with a capital letter and a word in the
        // middle of a title, so the match is neither case-sensitive nor limited to the title's
        // start.
        List<String> names = await((ApiCallbackT<List<String>> callback) -> Assets.predictiveSearch("orb", 10, callback)).object;
        assertEquals(List.of("Orbit Kitchen", "Bread in Orbit"), names);
    }

    @Test
    public void likeAndComment() {
        assertTrue(signIn("anna@example.com", "anna2014").success());
        Asset asset = fetch("m5", AssetType.Movie);
        // updateSocial loads the asset's SocialInfo from the server; without it getSocialInfo
        // would not reflect the server's counts.
        assertTrue(awaitResult(asset::updateSocial).success());
        SocialInfo social = asset.getSocialInfo();
        // The count is captured before liking, so the test does not rely on the seeded number of
        // likes.
        int likes = social.getLikesCount();
        // The test relies on this user not having liked the title yet on this server; toggleLike
        // would otherwise remove the like.
        assertFalse(social.isLiked());
        assertTrue(awaitResult(social::toggleLike).success());

        // Reloaded from the server, so the asserts check what was stored rather than only the
        // local state changed by toggleLike.
        assertTrue(awaitResult(asset::updateSocial).success());
        assertTrue(asset.getSocialInfo().isLiked());
        assertEquals(likes + 1, asset.getSocialInfo().getLikesCount());
        assertTrue(awaitResult(callback -> asset.getSocialInfo().comment("Lovely film", callback)).success());

        // The timeline is newest first: the comment added after the like is at index 0 and the
        // like at index 1. A size of 2 requires no earlier events on this title.
        SocialRecords timeline = await((ApiCallbackT<SocialRecords> callback) -> SocialRecords.vodTimeLine(Vod.cast(asset), callback)).object;
        assertEquals(2, timeline.size());
        assertEquals("Lovely film", timeline.get(0).getSocialEvent().getComment());
        assertEquals(Profile.active().getId(), timeline.get(0).getSubscriber().getId());
        assertEquals(SocialEventType.Like, timeline.get(1).getSocialEvent().getType());
    }

    @Test
    public void lastLocationPutAndGet() {
        assertTrue(signIn("anna@example.com", "anna2014").success());
        Vod episode = Vod.cast(fetch("t2s1e2", AssetType.TvEpisode));
        // Stores position 754 in the PAUSE state for the first signed-in user.
        assertTrue(awaitResult(callback -> episode.setLastLocation(754, LastLocationState.PAUSE, callback)).success());

        assertTrue(signIn("boris@example.com", "boris2014").success());
        assertTrue(awaitResult(episode::updateLastLocation).success());
        // Last location is kept per user: the other user reads 0 for the same episode object.
        assertEquals(0, episode.getLastLocation());

        assertTrue(signIn("anna@example.com", "anna2014").success());
        assertTrue(awaitResult(episode::updateLastLocation).success());
        // Back under the first user, the same object reloads 754, and the episode now appears
        // among the last viewed assets.
        assertEquals(754, episode.getLastLocation());
        assertTrue(await(Assets::lastViewed).object.contains(episode));
    }

    private static ResultT<Profile> signIn(String login, String password) {
        return signIn(new InternalCredentials(login, password));
    }

    /**
     * Taking InternalCredentials lets Credentials.anonymous and a login/password pair share one
     * path.
     */
    private static ResultT<Profile> signIn(InternalCredentials credentials) {
        return await(callback -> SignInApi.start(credentials, callback));
    }

    /**
     * Asserting success here makes a failed fetch stop the test with the server's error text
     * instead of a later null dereference.
     */
    private static Asset fetch(String id, AssetType type) {
        ResultT<Asset> result = await(callback -> Asset.fetch(id, type, callback));
        assertTrue(result.error, result.success());
        return result.object;
    }

    /** Runs an asynchronous call and turns the main looper until its callback has fired. */
    private static <T> ResultT<T> await(Consumer<ApiCallbackT<T>> call) {
        AtomicReference<ResultT<T>> result = new AtomicReference<>();
        // result::set serves as the callback. If the call answers synchronously the value is
        // already set, and loopUntilSet returns at once.
        call.accept(result::set);
        loopUntilSet(result);
        return result.get();
    }

    /**
     * Same as await, for calls whose callback receives a plain Result with no payload.
     */
    private static Result awaitResult(Consumer<ApiCallback> call) {
        AtomicReference<Result> result = new AtomicReference<>();
        call.accept(result::set);
        loopUntilSet(result);
        return result.get();
    }

    /**
     * Network work runs on other threads, but callbacks posted to the main looper only run when it
     * is idled. Each pass runs tasks due within 10 ms of the looper's clock, then sleeps 5 ms of
     * real time so those threads can progress.
     */
    private static void loopUntilSet(AtomicReference<?> result) {
        long deadline = System.currentTimeMillis() + 20000;
        // A callback that delivered null would look like no answer and fail at the deadline.
        while (result.get() == null) {
            assertTrue("no answer within 20 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(5_000_000);
        }
    }
}
