/*
 * Drives MainActivity under Robolectric against the backend that TestSupport.backend() starts,
 * checking the home, movie and TV show galleries, search, the watchlist, last viewed and the
 * built-in web pages. Each test signs in through SignInApi, builds the activity with open(), and
 * moves between screens with menu(), back() and clicks on rows built from adapters. After each
 * step it waits with TestSupport.idleUntil for the screen fragment, pager page or view it expects,
 * and only then asserts. Server state such as the watchlist is set and read back through the app's
 * own API calls, whose callbacks are awaited by await and awaitResult.
 */
package com.ixdezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.SearchFragment;
import com.ixdezo.fragments.SubscriberModel;
import com.ixdezo.fragments.TvShowModel;
import com.ixdezo.fragments.VodModel;
import com.ixdezo.fragments.WatchlistModel;
import com.ixdezo.fragments.WebModel;
import com.ixdezo.fragments.base.ModelFragment;
import com.ixdezo.fragments.gallery.GalleryModel;
import com.ixdezo.fragments.gallery.pages.ContentGroupPage;
import com.ixdezo.views.AssetProgress;
import com.ixdezo.views.AssetThumbnail;
import com.ixdezo.views.MenuView;
import com.ixdezo.views.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Galleries, search, watchlist, last viewed and web pages, through MainActivity against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {
    /**
     * Set by open() and used by recreate(); after a recreate the activity field must be read from
     * it again, because the old instance is no longer the live one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The backend is set up first so that the sign-in call below has a server to answer it.
        TestSupport.backend();
        // Every test starts anonymous; tests that need an account sign in to it themselves before
        // open().
        signIn(Credentials.anonymous);
    }

    @After
    public void restoreAnonymous() {
        // Signing back in anonymously after each test keeps an account signed in by one test from
        // being the active profile in the next.
        signIn(Credentials.anonymous);
    }

    @Test
    public void homeShowsContentGroupsThenTheFeed() {
        open();
        // Home has its content groups first; the feed is the third page, which is why
        // feedRowOpensTheFriendOrTheTitle reads page(2).
        assertEquals(List.of("New releases", "Top rated", "Friends"), pageTitles());
        // The title strip above the pager names the pages around the current one.
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen().getView().findViewById(R.id.pager).getParent()).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) names.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertTrue(names.toString(), names.containsAll(List.of("NEW RELEASES", "TOP RATED")));
        ListView list = page(0);
        assertEquals(5, list.getCount());
        // The group's promotion row first, then its titles.
        assertEquals("The Quiet Harbour", title(row(list, 0)));
        assertEquals("Midnight Circuit", title(row(list, 1)));
        // The row is built by the adapter and not attached to the list, so its click goes to the
        // row's own listener, not to the ListView's item click. Here it opens a VodModel for m4.
        row(list, 1).performClick();
        assertEquals("m4", ((VodModel) opened(VodModel.class)).asset.getId());
    }

    @Test
    public void aPosterImageFitsANarrowCell() {
        open();
        // Row 1 is a title row, the one whose poster image is measured.
        View image = row(page(0), 1).findViewById(R.id.image);
        // 160 x 90 at most 100 wide: 100 x 56, not wider than the cell
        image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // The height keeps the 160 x 90 ratio: 90 * 100 / 160 = 56.25, truncated to 56.
        assertEquals(100, image.getMeasuredWidth());
        assertEquals(56, image.getMeasuredHeight());
    }

    @Test
    public void moviesAndTvShowsShowPromotionsThenGroups() {
        open();
        // The menu replaces the screen, so pageTitles and page below read the new GalleryModel.
        menu(MenuView.Id.GalleryMovies);
        assertEquals(List.of("Featured", "Drama", "Comedy and family", "Action"), pageTitles());
        ListView promotions = page(0);
        assertEquals("The Quiet Harbour", title(row(promotions, 0)));
        assertEquals("Paper Kingdom", title(row(promotions, 1)));

        // Switching from one gallery straight to another works the same way; menu() waits for a
        // different fragment than the one before.
        menu(MenuView.Id.GalleryTvShows);
        assertEquals(List.of("Featured", "All series"), pageTitles());
        // page(1) is the all-series group; its third row opens t2 as a TvShowModel.
        ListView series = page(1);
        assertEquals("Harbour Street", title(row(series, 0)));
        assertEquals("Orbit Kitchen", title(row(series, 2)));
        row(series, 2).performClick();
        assertEquals("t2", ((TvShowModel) opened(TvShowModel.class)).asset.getId());
    }

    @Test
    public void feedRowOpensTheFriendOrTheTitle() {
        // Signed in before open(), so MainActivity builds its feed for this account.
        signIn("anna@example.com", "anna2014");
        open();
        ListView feed = page(2);
        int position = -1;
        // The adapter is searched rather than the visible children, since the wanted event may lie
        // below the fold; the loop stops at the first friend event from the matching subscriber.
        for (int i = 0; i < feed.getAdapter().getCount() && position < 0; i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof SocialRecord && ((SocialRecord) item).isFriend()
                    && ((SocialRecord) item).getSubscriber().getFirstName().equals("Boris")) position = i;
        }
        assertTrue("Boris's event in the feed", position >= 0);
        View row = row(feed, position);
        // The top half of a feed row opens the subscriber who made the event, as a
        // SubscriberModel.
        row.findViewById(R.id.socialActivityItem_top).performClick();
        assertEquals("s2", ((SubscriberModel) opened(SubscriberModel.class)).subscriber.getId());

        // Back returns to the gallery; the detached row view keeps its listeners, so it can be
        // clicked again.
        back();
        row.findViewById(R.id.socialActivityItem_bottom).performClick();
        // The expected asset id is read from the same adapter item, so the check does not depend
        // on which event the feed holds.
        String asset = ((SocialRecord) feed.getAdapter().getItem(position)).getAsset().getId();
        assertEquals(asset, ((AssetModel) opened(AssetModel.class)).asset.getId());
    }

    @Test
    public void pagingStopsOnAShortPage() {
        open();
        menu(MenuView.Id.GalleryMovies);
        // Action holds one title and no promotions: one short page, no loading row, no next page.
        ListView action = page(3);
        assertEquals(1, action.getCount());
        assertEquals("Midnight Circuit", title(row(action, 0)));
        // The ContentGroupPage model behind page 3 is read directly, so the check covers what was
        // fetched, not only what the list draws.
        ContentGroupPage model = (ContentGroupPage) ((GalleryModel) screen().getModel()).pages.get(3);
        assertEquals(-1, model.pageLoaded);
        assertEquals(List.of("m4"), model.assets);
    }

    @Test
    public void searchSuggestsThenShowsResultsByKind() {
        open();
        SearchView field = searchField();
        // Typing alone does not submit; suggestions arrive asynchronously, so the test waits for
        // the field's adapter to hold two.
        field.setText("orb");
        TestSupport.idleUntil("suggestions", () -> field.getAdapter().getCount() == 2);
        assertEquals("Orbit Kitchen", field.getAdapter().getItem(0));
        assertEquals("Bread in Orbit", field.getAdapter().getItem(1));

        // submit sets the text and presses Enter, which opens the SearchModel screen.
        submit(field, "harbour");
        opened(com.ixdezo.fragments.SearchModel.class);
        // The groups list holds one entry per kind of result, two for this query; clicking
        // position 1 shows that kind's items with its count in the title.
        ListView groups = (ListView) shown(R.id.groups);
        assertEquals(2, groups.getCount());
        groups.performItemClick(null, 1, 1);
        assertEquals("TV shows (1)", ((TextView) shown(R.id.items).findViewById(R.id.items_title)).getText().toString());
        // Back from the items returns to the groups within the same screen, and assertSame shows
        // it is the same ListView, not a rebuilt one.
        back();
        assertSame(groups, shown(R.id.groups));

        // A new search on the results screen refreshes it in place; its only group opens directly.
        SearchFragment results = (SearchFragment) screen();
        // On the results screen the search field is the action bar's custom view, not the options
        // menu item used by searchField().
        submit((SearchView) activity.getActionBar().getCustomView(), "kitchen");
        shown(R.id.items);
        assertSame(results, screen());
        ListView items = (ListView) results.getView().findViewById(R.id.items_list);
        assertEquals(1, items.getCount());
        assertEquals("Orbit Kitchen", title(row(items, 0)));
        // Clicking the only result opens the series as a TvShowModel.
        row(items, 0).performClick();
        opened(TvShowModel.class);
    }

    @Test
    public void searchWithNoMatch() {
        open();
        // With no match from the home screen, only a toast appears and the current screen stays.
        submit(searchField(), "no such title");
        TestSupport.idleUntil("toast", () -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen() instanceof SearchFragment);

        submit(searchField(), "harbour");
        opened(com.ixdezo.fragments.SearchModel.class);
        // The same no-match search from the results screen instead shows the no_results view,
        // titled with the query.
        submit((SearchView) activity.getActionBar().getCustomView(), "zzz");
        View noResults = shown(R.id.no_results);
        assertEquals("zzz", ((TextView) noResults.findViewById(R.id.no_results_title)).getText().toString());
    }

    @Test
    public void watchlistDeletesTheSelectedTitles() {
        signIn("boris@example.com", "boris2014");
        // setWatchlist adds in order and the grid shows the latest addition first, so m3 comes
        // before m5.
        setWatchlist("m5", "m3");
        open();
        menu(MenuView.Id.Watchlist);
        ViewGroup grid = (ViewGroup) shown(R.id.grid);
        // The grid fills once the watchlist is fetched, so its child count is awaited before
        // reading titles.
        TestSupport.idleUntil("titles", () -> grid.getChildCount() == 2);
        assertEquals("Paper Kingdom", title(grid.getChildAt(0)));
        assertEquals("Little Giant", title(grid.getChildAt(1)));

        // A long click selects the title; the delete action is looked up from the window's decor
        // view because it is not inside the screen fragment's view.
        grid.getChildAt(1).performLongClick();
        activity.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        TestSupport.idleUntil("deleted", () -> grid.getChildCount() == 1);
        assertEquals("Paper Kingdom", title(grid.getChildAt(0)));
        // watchlistIds asks the server, so this checks that the deletion reached it, not only the
        // grid.
        assertEquals(List.of("m3"), watchlistIds());
    }

    @Test
    public void deletingTheLastTitleShowsTheEmptyView() {
        signIn("boris@example.com", "boris2014");
        setWatchlist("m3");
        open();
        menu(MenuView.Id.Watchlist);
        ViewGroup grid = (ViewGroup) shown(R.id.grid);
        TestSupport.idleUntil("titles", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).performLongClick();
        activity.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        shown(R.id.empty);
        assertEquals(View.GONE, grid.getVisibility());
        // The server's watchlist is empty as well as the grid.
        assertTrue(watchlistIds().isEmpty());

        // Coming back to the screen (rebuilt from its loaded model) still shows the empty view.
        controller.recreate();
        // recreate builds a new activity instance, so the field is refreshed before screen() uses
        // it.
        activity = controller.get();
        opened(WatchlistModel.class);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.grid).getVisibility());
    }

    @Test
    public void lastViewedShowsProgressAndRelatedTitles() {
        signIn("anna@example.com", "anna2014");
        open();
        menu(MenuView.Id.LastViewed);
        ViewGroup assets = (ViewGroup) screen().getView().findViewById(R.id.assets);
        ViewGroup related = (ViewGroup) screen().getView().findViewById(R.id.related);
        // The thumbnails arrive asynchronously, so the first one is awaited before scanning.
        TestSupport.idleUntil("titles", () -> assets.getChildCount() > 0);
        AssetThumbnail watched = null;
        // The container may hold children that are not AssetThumbnail, so the type is checked
        // before a title is read; if no thumbnail matches, watched stays null and the next line
        // fails the test.
        for (int i = 0; i < assets.getChildCount(); i++) {
            if (assets.getChildAt(i) instanceof AssetThumbnail && title(assets.getChildAt(i)).equals("Northern Lights Express"))
                watched = (AssetThumbnail) assets.getChildAt(i);
        }
        AssetProgress progress = (AssetProgress) watched.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // mProgress is read by reflection as a float fraction and compared with 1500 / 5400, about
        // 0.278, within 0.001.
        assertEquals(1500f / 5400f, (float) ReflectionHelpers.getField(progress, "mProgress"), 0.001f);
        // Fewer than six titles: related ones follow.
        assertEquals(View.VISIBLE, related.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < related.getChildCount(); i++) {
            if (related.getChildAt(i) instanceof AssetThumbnail) names.add(title(related.getChildAt(i)));
        }
        assertTrue(names.toString(), names.contains("Little Giant"));
        // The watched title is not repeated among the related ones.
        assertFalse(names.contains("Northern Lights Express"));
    }

    @Test
    public void webPagesLoadFromAssetsAndLinksLeaveTheApp() {
        open();
        menu(MenuView.Id.Devices);
        // The devices screen's help link opens a WebModel screen.
        screen().getView().findViewById(R.id.not_found_how_to).performClick();
        opened(WebModel.class);
        // The page is loaded with loadDataWithBaseURL, so the shadow's last such call holds its
        // HTML and base URL; loaded() is null until that call happens.
        TestSupport.idleUntil("how to pair", () -> loaded() != null);
        assertTrue(loaded().data.contains("How to pair"));
        // A base URL under android_asset lets relative links and resources in the HTML resolve to
        // files bundled in the app's assets.
        assertEquals("file:///android_asset/html/", loaded().baseUrl);

        // An in-page link opens the other page in its place, with the version filled in.
        WebView web = webView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "assets://About");
        TestSupport.idleUntil("about", () -> screen() != null && screen().getModel() instanceof WebModel
                && ((WebModel) screen().getModel()).page == WebModel.Page.About && loaded() != null);
        assertTrue(loaded().data.contains("Version " + App.self().version()));
        // The {VERSION} placeholder is replaced in the loaded HTML, not left as text.
        assertFalse(loaded().data.contains("{VERSION}"));

        // The WebView is looked up again because the About page may come with a new screen and
        // view.
        web = webView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com");
        // mailto and http links are handed to other apps as ACTION_VIEW intents;
        // getNextStartedActivity consumes each intent, so the next call sees the following one.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/");
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.com/", link.getDataString());
        // The web link also carries CATEGORY_BROWSABLE.
        assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    // ---- driving the app ----

    private void open() {
        // setup() takes the activity through create, start and resume; the first screen fragment
        // is added later, so it is awaited.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.idleUntil("home", () -> screen() != null);
    }

    private void menu(MenuView.Id id) {
        // The current fragment is kept so the wait ends only when a different one, with its view,
        // has replaced it.
        ModelFragment before = screen();
        // Menu entries are found by their MenuView.Id tag.
        activity.findViewById(R.id.menu).findViewWithTag(id).performClick();
        TestSupport.idleUntil(id + " screen", () -> screen() != before && screen() != null && screen().getView() != null);
    }

    private void back() {
        activity.onBackPressed();
        // Waits for any screen with a view, not for a particular one; callers check which screen
        // it is.
        TestSupport.idleUntil("back", () -> screen() != null && screen().getView() != null);
    }

    private ModelFragment screen() {
        // The fragment in the screen container is the one on top; null while no screen has been
        // added.
        return (ModelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    /** Waits for a screen of this model class to be on top with its view. */
    private Object opened(Class<?> model) {
        // Matches on the model's class and returns the model for the caller to cast.
        TestSupport.idleUntil(model.getSimpleName(), () -> screen() != null && model.isInstance(screen().getModel()) && screen().getView() != null);
        return screen().getModel();
    }

    private List<String> pageTitles() {
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.pager);
        // The adapter is filled once the gallery loads, so at least one page is awaited.
        TestSupport.idleUntil("pages", () -> pager.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    /** Swipes the pager to a page and waits for its list to be loaded. */
    private ListView page(int index) {
        ViewPager pager = (ViewPager) screen().getView().findViewById(R.id.pager);
        // Waits for the adapter to hold the page before jumping to it; false skips the scroll
        // animation.
        TestSupport.idleUntil("pages", () -> pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index, false);
        // Page views are matched to the model's page object by tag identity, since ViewPager
        // children are not kept in page order.
        Object page = ((GalleryModel) screen().getModel()).pages.get(index);
        AtomicReference<LazyListView> list = new AtomicReference<>();
        TestSupport.idleUntil("page " + index, () -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getTag() == page) list.set((LazyListView) pager.getChildAt(i));
            // The page counts as loaded once the LazyListView shows its list child rather than
            // another child, and that list holds at least one row.
            return list.get() != null && list.get().getCurrentView() == list.get().getListView()
                    && list.get().getListView().getChildCount() > 0;
        });
        return list.get().getListView();
    }

    /** The row the list shows at a position. */
    private static View row(ListView list, int position) {
        // A fresh row with no recycled view, so it works for positions off screen; the row is not
        // attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    /** Taps the action bar's search item: its field opens. */
    private SearchView searchField() {
        android.view.MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.search);
        // Expanding the action view opens the field, as tapping the item would.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    private void submit(SearchView field, String query) {
        field.setText(query);
        // Only the key-down of Enter is sent; the assertions rely on that alone to submit.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The screen's view of this id once it shows (for a ViewAnimator's child: once it is the one shown). */
    private View shown(int id) {
        TestSupport.idleUntil("view " + id, () -> {
            // Between screens the fragment or its view may be missing; both count as not shown.
            View view = screen() == null || screen().getView() == null ? null : screen().getView().findViewById(id);
            // For a ViewAnimator child, being visible is not enough; it must also be the
            // animator's current view.
            return view != null && view.getVisibility() == View.VISIBLE
                    && (!(view.getParent() instanceof ViewAnimator) || ((ViewAnimator) view.getParent()).getCurrentView() == view);
        });
        // The view is looked up again after the wait, since the lambda's result is not kept.
        return screen().getView().findViewById(id);
    }

    private WebView webView() {
        View view = screen() == null ? null : screen().getView();
        // null when no screen or view is up yet; loaded() passes that on as null so waits can keep
        // polling.
        return view == null ? null : findWebView(view);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        // Depth-first search; the loop condition also ends at once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private ShadowWebView.LoadDataWithBaseURL loaded() {
        WebView web = webView();
        return web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
    }

    // ---- server state through the app's API ----

    private static void signIn(String login, String password) {
        signIn(new InternalCredentials(login, password));
    }

    private static void signIn(InternalCredentials credentials) {
        // await passes an AtomicReference whose set method serves as the callback; the assertion
        // message is the result's error text.
        ResultT<?> result = await(callback -> SignInApi.start(credentials, callback::set));
        assertTrue(result.error, result.success());
    }

    /** Makes the signed-in user's watchlist hold exactly these movies, the last one first. */
    private static void setWatchlist(String... ids) {
        // The watchlist is first emptied with one removal call for all current titles, skipped
        // when it is already empty.
        Assets current = (Assets) await(callback -> Assets.watchlist(callback::set)).object;
        if (!current.isEmpty()) assertTrue(awaitResult(callback -> Vod.removeFromWatchlist(current, callback::set)).success());
        for (String id : ids) {
            // Each id is fetched as a Movie and added in the given order, so the last id is the
            // latest addition.
            Vod vod = Vod.cast(await(callback -> Asset.fetch(id, AssetType.Movie, callback::set)).object);
            assertTrue(awaitResult(callback -> vod.addToWatchlist(callback::set)).success());
        }
    }

    private static List<String> watchlistIds() {
        List<String> ids = new ArrayList<>();
        // Reads the server's watchlist afresh on each call, in the order the server returns it.
        for (Asset asset : (Assets) await(callback -> Assets.watchlist(callback::set)).object) ids.add(asset.getId());
        return ids;
    }

    private static ResultT<?> await(Consumer<AtomicReference<ResultT<?>>> call) {
        AtomicReference<ResultT<?>> result = new AtomicReference<>();
        call.accept(result);
        // Waits through TestSupport.idleUntil until the callback has stored a result, then returns
        // it.
        TestSupport.idleUntil("answer", () -> result.get() != null);
        return result.get();
    }

    private static Result awaitResult(Consumer<AtomicReference<Result>> call) {
        // The same as await, for calls whose callback takes a plain Result rather than a ResultT.
        AtomicReference<Result> result = new AtomicReference<>();
        call.accept(result);
        TestSupport.idleUntil("answer", () -> result.get() != null);
        return result.get();
    }
}
