/*
 * Exercises the title screens of MainActivity against the BackendServer: movie, episode and TV
 * show pages, cast and crew, play and trailer hand-off to PlayerActivity, activity and comments,
 * like, check-in and watchlist toggles, and a friend's timeline. Before each test the app points
 * at the server, signs in anonymously and builds a fresh MainActivity; tests then push screens
 * with show(), which runs the fragment transaction at once. View lookups (find, await with a
 * predicate) search only the fragment in the screen container and only shown views, while the
 * static await and awaitResult wrap the app's callback APIs and idle until the answer arrives. The
 * server keeps purchases, likes and comments across tests, so tests needing a clean account create
 * one with newUser.
 */
package com.ixdezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.auth.SignUpApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.controls.videoPoster.VideoPoster;
import com.ixdezo.controls.videoPoster.VideoPosterPlay;
import com.ixdezo.controls.videoPoster.VideoPosterPurchase;
import com.ixdezo.fragments.CastAndCrewModel;
import com.ixdezo.fragments.TvShowModel;
import com.ixdezo.fragments.VodActivityModel;
import com.ixdezo.fragments.VodModel;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.utilities.gestures.GestureLinearLayout;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.views.AddCommentItemView;
import com.ixdezo.views.AssetPoster;
import com.ixdezo.views.CrewItemView;
import com.ixdezo.views.SocialActivityItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The title pages and their social side: movie, episode, TV show, cast and crew, play
 * and trailer, activity and comments, toggles, a friend's timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class TitlePagesTest {
    /**
     * Replaced only by the feed test, which rebuilds it after signing in.
     */
    MainActivity activity;

    @Before
    public void start() throws Exception {
        TestSupport.backend();
        // Sign-in comes before the activity is built, so MainActivity starts with an active
        // profile.
        signIn(Credentials.anonymous);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void galleryTapOpensTheMoviePage() {
        // The poster is found by its type and text; tapping it opens the title's page.
        await("a poster", v -> v instanceof AssetPoster && text(v).contains("The Quiet Harbour")).performClick();
        await("the page's name", v -> v.getId() == R.id.name && text(v).equals("The Quiet Harbour"));
        // Waiting for the similar titles means the page's later loads have finished before its
        // fields are read.
        await("similar titles", v -> v.getId() == R.id.similar_list && ((ViewGroup) v).getChildCount() > 0);
        // The info line joins several of the title's fields in order, so only its start is
        // compared.
        assertTrue(text(find(v -> v.getId() == R.id.info)).startsWith("Drama 102 min 2011 12 7.6"));
        assertTrue(text(find(v -> v.getId() == R.id.plot)).startsWith("A lighthouse keeper"));
        assertTrue(find(v -> v.getId() == R.id.trailer) != null);
        // The cast and crew row holds three views.
        assertEquals(3, ((ViewGroup) find(v -> v.getId() == R.id.cncs)).getChildCount());
        // Boris's like and comment: two avatars before the two fixed views
        assertEquals(4, ((ViewGroup) find(v -> v.getId() == R.id.activities)).getChildCount());
        assertEquals("1", text(find(v -> v.getId() == R.id.likes)));
        assertTrue(find(v -> v.getId() == R.id.play) != null);
    }

    @Test
    public void episodePageListsItsSeasonAndASeasonChangeListsThatSeason() {
        show(new VodModel().set(new AssetRef("t1s1e2", AssetType.TvEpisode)));
        // Waiting for exactly two children avoids reading the list while it is still filling.
        ViewGroup episodes = (ViewGroup) await("the season's other episodes", v -> v.getId() == R.id.episodes && ((ViewGroup) v).getChildCount() == 2);
        assertTrue(text(episodes).contains("Moving Day") && text(episodes).contains("Low Tide"));
        Spinner seasons = (Spinner) find(v -> v.getId() == R.id.seasons_spinner);
        assertEquals(2, seasons.getCount());
        // Two seasons, and the episode's own season is selected first.
        assertEquals(0, seasons.getSelectedItemPosition());

        // Changing the selection loads the other season's episodes into the same list view, so the
        // wait is on its text.
        seasons.setSelection(1);
        TestSupport.idleUntil("season 2", () -> text(episodes).contains("Storm Warning"));
        assertTrue(text(episodes).contains("Return"));
    }

    @Test
    public void tvShowPageReadiesTheFirstOrTheLastViewedEpisode() throws Exception {
        show(new TvShowModel().set(new AssetRef("t2", AssetType.TvShow)));
        // The episode title must appear inside a view whose parent is the video poster.
        await("the first episode in the poster", v -> v.getParent() instanceof View p && p.getId() == R.id.video && text(v).contains("Floating Soup"));
        assertEquals(2, ((ViewGroup) find(v -> v.getId() == R.id.episodes)).getChildCount());

        // a new subscriber who bought the episode and watched part of it
        newUser();
        TestSupport.backend().purchase(Profile.active().getId(), "t2s2e2");
        // The episode is fetched and its watch position recorded on the server, 60 in the PAUSE
        // state, before the show page opens again.
        Vod watched = Vod.cast(TitlePagesTest.<Asset>await(callback -> Asset.fetch("t2s2e2", AssetType.TvEpisode, callback)).object);
        assertTrue(awaitResult(callback -> watched.setLastLocation(60, LastLocationState.PAUSE, callback)).success());
        show(new TvShowModel().set(new AssetRef("t2", AssetType.TvShow)));
        await("the last viewed episode in the poster", v -> v.getParent() instanceof View p && p.getId() == R.id.video && text(v).contains("Dessert Day"));
        // The show's page follows the last viewed episode, so its season is selected and that
        // season's episodes are listed.
        assertEquals(1, ((Spinner) find(v -> v.getId() == R.id.seasons)).getSelectedItemPosition());
        assertTrue(text(find(v -> v.getId() == R.id.episodes)).contains("Guest Chef"));
    }

    @Test
    public void aChainedTaskThatFailedOnceReportsItsSuccessOnTheNextRun() {
        // An array so the anonymous task below can read a value the test changes after creating
        // it.
        boolean[] succeeds = {false};
        Task input = new Task() {
            @Override
            protected void onStart() {
                finish(true);
            }
        };
        // A second task built with input as its argument and marked required; its result follows
        // input's own finish(true).
        new Task(input) {
            @Override
            protected void onStart() {
                finish(succeeds[0]);
            }
        }.setRequired(true);
        List<Boolean> outcomes = new ArrayList<>();
        input.addCompleteCallbacks((task, success) -> outcomes.add(success));
        input.start();
        // The test expects the callback on input to report false on the first run, when the
        // required task fails, and true on the next run once it succeeds.
        succeeds[0] = true;
        input.start();
        assertEquals(List.of(false, true), outcomes);
    }

    @Test
    public void anUnpaidEpisodeAfterABoughtOneOffersNoPlay() throws Exception {
        newUser();
        // the episodes the page may ready first
        TestSupport.backend().purchase(Profile.active().getId(), "t2s1e1");
        TestSupport.backend().purchase(Profile.active().getId(), "t2s2e2");
        show(new TvShowModel().set(new AssetRef("t2", AssetType.TvShow)));
        VideoPosterPlay play = (VideoPosterPlay) await("Play on the bought episode", v -> v instanceof VideoPosterPlay);
        // the show's poster takes another episode, as for a season's first one
        Vod unpaid = Vod.cast(TitlePagesTest.<Asset>await(callback -> Asset.fetch("t2s1e2", AssetType.TvEpisode, callback)).object);
        ((VideoPoster) find(v -> v.getId() == R.id.video)).update(unpaid);
        assertFalse(play.isRequired());
        play.findViewById(R.id.play).performClick();
        // Clicking Play now must start no player activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anEpisodesDetailsAreAskedForOnce() throws Exception {
        show(new TvShowModel().set(new AssetRef("t2", AssetType.TvShow)));
        await("the first episode in the poster", v -> v.getParent() instanceof View p && p.getId() == R.id.video && text(v).contains("Floating Soup"));
        // Requests the server has recorded for this episode's details after the first visit.
        long asked = TestSupport.backend().requests().stream().filter(r -> r.contains("assets?tve=t2s1e1")).count();
        show(new TvShowModel().set(new AssetRef("t2", AssetType.TvShow)));
        await("the first episode in the poster again", v -> v.getParent() instanceof View p && p.getId() == R.id.video && text(v).contains("Floating Soup"));
        // A second visit to the same show must add no request for that episode, so its details
        // come from what the app already holds.
        assertEquals(asked, TestSupport.backend().requests().stream().filter(r -> r.contains("assets?tve=t2s1e1")).count());
    }

    @Test
    public void castAndCrewThenACrewMembersTitlesAndSwipeBack() {
        show(new VodModel().set(new AssetRef("m3", AssetType.Movie)));
        await("cast posters", v -> v.getId() == R.id.cncs && ((ViewGroup) v).getChildCount() == 3);
        find(v -> v.getId() == R.id.cnc).performClick();
        await("the director", v -> v instanceof CrewItemView && text(v).contains("Ilse Marten")).performClick();
        await("her page", v -> v.getId() == R.id.title && text(v).equals("Ilse Marten"));
        // She directs m1, m3 and the show t1.
        ListView titles = ((LazyListView) find(v -> v instanceof LazyListView)).getListView();
        TestSupport.idleUntil("her titles", () -> text(titles).contains("Harbour Street"));
        // The count covers all of her titles, not only those laid out.
        assertEquals(3, titles.getCount());

        // Each rightward swipe goes back one screen: first to the cast list, then to the movie
        // page.
        swipeRight();
        await("cast and crew again", v -> v instanceof CrewItemView && text(v).contains("Tomas Reyes"));
        swipeRight();
        await("the movie page again", v -> v.getId() == R.id.name && text(v).equals("Paper Kingdom"));
    }

    @Test
    public void playAndTrailerHandTheTitleToThePlayerOnceItIsBought() throws Exception {
        show(new VodModel().set(new AssetRef("t1s1e3", AssetType.TvEpisode)));
        await("the trailer button", v -> v.getId() == R.id.trailer).performClick();
        // The episode is read from the pool the page filled, not fetched again.
        Vod episode = Vod.cast(Asset.pool.get("t1s1e3"));
        // The page prefers the show's trailer, and that is the one the player finds first.
        assertTrue(episode.getStreams().get(StreamType.Trailer, StreamFormat.Unknown).getUrl().endsWith("/media/t1/TRAILER.mp4"));
        // The trailer click already started the player; the next started activity is read and
        // checked here.
        assertPlayerStarted("t1s1e3", StreamType.Trailer);

        // unpaid and anonymous: Play asks for sign-in
        find(v -> v.getId() == R.id.play).performClick();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(signIn.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Dismissed so the dialog does not cover the screens opened next.
        signIn.dismiss();

        // unpaid and signed in: the purchase overlay, with neither Play nor the push item
        signIn(new InternalCredentials("anna@example.com", "anna2014"));
        show(new VodModel().set(new AssetRef("t1s1e3", AssetType.TvEpisode)));
        await("the page loaded", v -> v.getId() == R.id.name && text(v).length() > 0);
        assertEquals(activity.getString(R.string.video_poster_purchase), text(find(v -> v instanceof VideoPosterPurchase)));
        assertNull(find(v -> v.getId() == R.id.play));
        // The push-to-TV item is hidden while the episode is unpaid and shown once it is bought.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.push2tv).isVisible());

        // Bought on the server only; opening the page again makes the app ask anew.
        TestSupport.backend().purchase("anna@example.com", "t1s1e3");
        show(new VodModel().set(new AssetRef("t1s1e3", AssetType.TvEpisode)));
        await("the page loaded", v -> v.getId() == R.id.name && text(v).length() > 0);
        find(v -> v.getId() == R.id.play).performClick();
        assertPlayerStarted("t1s1e3", StreamType.Video);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.push2tv).isVisible());
    }

    @Test
    public void activityThenPostingACommentShowsIt() {
        signIn(new InternalCredentials("anna@example.com", "anna2014"));
        show(new VodModel().set(new AssetRef("m2", AssetType.Movie)));
        // The activity block, once its count has loaded, opens the title's activity list.
        await("the activity block", v -> v.getId() == R.id.activity && text(v).contains("1")).performClick();
        View rows = await("the activity", v -> v instanceof ListView l && l.getId() == R.id.list && l.getCount() == 3);
        // a title's own activity names the person and their comment, not the title
        assertTrue(text(rows).contains("Anna Lind\nPerfect for a rainy evening."));
        assertFalse(text(rows).contains("Northern Lights Express"));
        await("the add-comment row", v -> v instanceof AddCommentItemView).performClick();
        TextView edit = (TextView) await("the comment screen", v -> v.getId() == R.id.edit);
        edit.setText("Watched it twice");
        // The post item only appears once the comment screen has set up its options menu.
        TestSupport.idleUntil("the submit button", () -> shadowOf(activity).getOptionsMenu().findItem(R.id.post_comment) != null);
        shadowOf(activity).getOptionsMenu().findItem(R.id.post_comment).getActionView().findViewById(R.id.submit).performClick();

        // Posting the comment adds one row, so the list goes from three to four entries.
        await("the comment in the activity", v -> v instanceof ListView l && l.getId() == R.id.list && l.getCount() == 4);
        assertEquals(activity.getString(R.string.post_comment_success), ShadowToast.getTextOfLatestToast());
        SocialRecords timeline = TitlePagesTest.<SocialRecords>await(callback -> SocialRecords.vodTimeLine(Vod.cast(Asset.pool.get("m2")), callback)).object;
        // The new comment comes first in the title's timeline read back from the server.
        assertEquals("Watched it twice", timeline.get(0).getSocialEvent().getComment());
    }

    @Test
    public void togglesOnTheMovieCastAndShowPagesReachTheStandIn() {
        signIn(new InternalCredentials("boris@example.com", "boris2014"));
        show(new VodModel().set(new AssetRef("m4", AssetType.Movie)));
        await("the page", v -> v.getId() == R.id.name && text(v).equals("Midnight Circuit"));
        TextView likes = (TextView) find(v -> v.getId() == R.id.likes);
        // The count before the like, so the check below expects exactly one more.
        int count = Integer.parseInt(text(likes));
        find(v -> v.getId() == R.id.like).performClick();
        TestSupport.idleUntil("a like counted", () -> text(likes).equals(String.valueOf(count + 1)));
        find(v -> v.getId() == R.id.checkin).performClick();
        // After a check-in the button is disabled.
        TestSupport.idleUntil("a check-in", () -> !find(v -> v.getId() == R.id.checkin).isEnabled());
        find(v -> v.getId() == R.id.watchlist).performClick();
        TestSupport.idleUntil("on the watchlist", () -> find(v -> v.getId() == R.id.watchlist).isSelected());
        // The watchlist is read from the server each time, so both toggles are confirmed there and
        // not only in the view.
        assertTrue(TitlePagesTest.<Assets>await(Assets::watchlist).object.contains(Asset.pool.get("m4")));
        find(v -> v.getId() == R.id.watchlist).performClick();
        TestSupport.idleUntil("off the watchlist", () -> !find(v -> v.getId() == R.id.watchlist).isSelected());
        assertFalse(TitlePagesTest.<Assets>await(Assets::watchlist).object.contains(Asset.pool.get("m4")));

        // The cast page loads the title's social info itself before a toggle acts on it.
        show(new CastAndCrewModel().set(new AssetRef("m5", AssetType.Movie)));
        await("the cast page", v -> v.getId() == R.id.title && text(v).equals("Little Giant"));
        find(v -> v.getId() == R.id.like).performClick();
        TestSupport.idleUntil("liked", () -> find(v -> v.getId() == R.id.like).isSelected());
        Asset m5 = Asset.pool.get("m5");
        // The social info is fetched again from the server before isLiked is read, so the check
        // reflects the server's state.
        assertTrue(awaitResult(m5::updateSocial).success());
        assertTrue(m5.getSocialInfo().isLiked());

        show(new TvShowModel().set(new AssetRef("t2", AssetType.TvShow)));
        await("the show page", v -> v.getId() == R.id.name && text(v).equals("Orbit Kitchen"));
        find(v -> v.getId() == R.id.like).performClick();
        // On the show page the like button's text changes to the unlike string instead of becoming
        // selected.
        TestSupport.idleUntil("the show liked", () -> text(find(v -> v.getId() == R.id.like)).startsWith(activity.getString(R.string.social_unlike)));
    }

    @Test
    public void anAnonymousToggleGoesThroughSignIn() {
        show(new VodActivityModel().set(new AssetRef("t1s2e1", AssetType.TvEpisode)));
        await("the activity page", v -> v.getId() == R.id.title && text(v).equals("Return"));
        // An anonymous like opens the sign-in dialog; its negative button leads to the sign-in
        // screen.
        find(v -> v.getId() == R.id.like).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((TextView) await("the sign-in screen", v -> v.getId() == R.id.login)).setText("boris@example.com");
        ((TextView) find(v -> v.getId() == R.id.password)).setText("boris2014");
        find(v -> v.getId() == R.id.submit).performClick();

        // After sign-in the app returns to the page and applies the like that started the detour.
        await("liked, back on the page", v -> v.getId() == R.id.like && v.isSelected());
        assertEquals("boris@example.com", Profile.active().getUserId());
        Asset episode = Asset.pool.get("t1s2e1");
        assertTrue(awaitResult(episode::updateSocial).success());
        assertTrue(episode.getSocialInfo().isLiked());
    }

    @Test
    public void error311OpensTheValidationDialog() {
        signIn(new InternalCredentials("vera@example.com", "vera2014"));
        show(new VodModel().set(new AssetRef("m1", AssetType.Movie)));
        await("the page", v -> v.getId() == R.id.name && text(v).equals("The Quiet Harbour"));
        // For this account the like is refused; the dialog's message names the account's address
        // and the like stays unselected.
        find(v -> v.getId() == R.id.like).performClick();
        TestSupport.idleUntil("the validation dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog d && d.isShowing()
            && shadowOf(d).getMessage().toString().contains("vera@example.com"));
        assertFalse(find(v -> v.getId() == R.id.like).isSelected());
    }

    @Test
    @Config(qualifiers = "h2000dp") // the feed's rows all laid out, whatever other tests added
    public void aFriendsTimelineFromTheFeed() {
        signIn(new InternalCredentials("anna@example.com", "anna2014"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) find(v -> v.getId() == R.id.pager);
        TestSupport.idleUntil("the social page", () -> pager.getAdapter().getCount() == 3);
        // Page 2, the third page, holds the social feed.
        pager.setCurrentItem(2);
        View row = await("Boris in the feed", v -> v instanceof SocialActivityItemView && text(v).contains("Boris"));
        // Only the row's top part opens the person's page.
        row.findViewById(R.id.socialActivityItem_top).performClick();
        await("his page", v -> v.getId() == R.id.name && text(v).equals("Boris Orlov"));
        ListView timeline = ((LazyListView) find(v -> v instanceof LazyListView)).getListView();
        TestSupport.idleUntil("his timeline", () -> text(timeline).contains("The Quiet Harbour"));
    }

    // ---- helpers ----
    void assertPlayerStarted(String id, StreamType type) {
        // The masked request code keeps its low 16 bits, where the code 1 sits, so the check holds
        // whatever the upper bits carry.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode & 0xffff); // the support library keeps the fragment's index above
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(id, ((AssetRef) started.intent.getSerializableExtra("asset")).getId());
        assertEquals(type, started.intent.getSerializableExtra("type"));
    }

    /**
     * Transactions run at once, so the new fragment is in the screen container before find looks
     * there.
     */
    void show(ScreenModel model) {
        activity.show(model, History.Forward);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * A rightward drag of 400 px, from x 50 to 450 at y 300, over 40 ms, sent to the gesture
     * layout of the screen on top; the tests rely on it going back one screen.
     */
    void swipeRight() {
        View root = find(v -> v instanceof GestureLinearLayout);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 450, 300, 0));
    }

    /**
     * Fails the test with the returned error unless sign-in succeeds; on success the new profile
     * is the active one.
     */
    static void signIn(InternalCredentials credentials) {
        ResultT<Profile> result = await(callback -> SignInApi.start(credentials, callback));
        assertTrue(result.error, result.success());
    }

    /** A new subscriber of the stand-in, signed in (its account is not validated). */
    static void newUser() {
        SignUpApi.Info info = new SignUpApi.Info();
        // The nanosecond clock modulo a billion gives 0 to 999999999, making the address unique
        // per run in practice; the phone number adds it to 9000000000, so with n 123 it becomes
        // +79000000123, always ten digits after the country code.
        long n = System.nanoTime() % 1000000000L;
        info.firstName = "Test";
        info.lastName = "User";
        info.email = "user" + n + "@example.com";
        info.password = "test2014";
        info.phoneNumber = "+7" + (9000000000L + n);
        ResultT<Profile> result = await(callback -> SignUpApi.start(info, callback));
        assertTrue(result.error, result.success());
    }

    /**
     * Passes a callback that stores the answer and idles until it arrives; fails after the
     * idleUntil deadline if it never does.
     */
    static <T> ResultT<T> await(Consumer<ApiCallbackT<T>> call) {
        AtomicReference<ResultT<T>> result = new AtomicReference<>();
        call.accept(result::set);
        TestSupport.idleUntil("the stand-in's answer", () -> result.get() != null);
        return result.get();
    }

    static Result awaitResult(Consumer<ApiCallback> call) {
        AtomicReference<Result> result = new AtomicReference<>();
        call.accept(result::set);
        TestSupport.idleUntil("the stand-in's answer", () -> result.get() != null);
        return result.get();
    }

    View await(String what, Predicate<View> test) {
        // Polls the screen until a match is shown, then returns the match found by a fresh search.
        TestSupport.idleUntil(what, () -> find(test) != null);
        return find(test);
    }

    /** A view of the screen on top (a leaving screen may still be in the window). */
    View find(Predicate<View> test) {
        // Views are collected depth-first, parent before children, and the first shown view that
        // passes the test wins; no screen fragment or no view gives null.
        List<View> all = new ArrayList<>();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.screen);
        if (screen != null && screen.getView() != null) collect(screen.getView(), all);
        for (View v : all) if (v.isShown() && test.test(v)) return v;
        return null;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }

    /**
     * A TextView gives its text; a group gives its children's texts, each followed by a newline,
     * so two TextViews "A" and "B" give "A\nB\n"; any other view gives an empty string.
     */
    static String text(View v) {
        if (v instanceof TextView t) return t.getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) b.append(text(g.getChildAt(i))).append('\n');
        return b.toString();
    }
}
