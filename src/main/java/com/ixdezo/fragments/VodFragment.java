/*
 * Shows one video-on-demand asset and loads everything around it. onLoadStarted fetches the asset
 * along with its social data and timeline. For a TV episode it then loads the parent show and one
 * season's episodes; for any other asset it loads a short related list. Each fetch is bracketed by
 * AsyncCallback startAsync and endAsync calls, and onLoadFinished then copies the loaded data into
 * the views. State that must survive view recreation lives in mModel: plot collapse, season index,
 * scroll position, the updated flag and the similar ids. Views sit in a Controls holder that is
 * null while no view exists, so every view update checks it first.
 */
package com.ixdezo.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.Crew;
import com.ixdezo.api.ixdeZo.types.Crews;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.Stream;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.assets.TvSeason;
import com.ixdezo.api.ixdeZo.types.assets.TvSeasons;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.controls.IconText;
import com.ixdezo.controls.ImageView;
import com.ixdezo.controls.SmartLinearLayout;
import com.ixdezo.controls.TextView;
import com.ixdezo.controls.videoPoster.VideoPoster;
import com.ixdezo.fragments.actions.Push2TvAction;
import com.ixdezo.fragments.actions.ToggleCheckInAction;
import com.ixdezo.fragments.actions.ToggleLikeAction;
import com.ixdezo.fragments.actions.ToggleWatchlistAction;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.marshal.AssetMarshal;
import com.ixdezo.marshal.TvSeasonMarshal;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.utilities.tasks.AssetGetSocialTask;
import com.ixdezo.utilities.tasks.AssetGetSocialTimeLineTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;
import com.ixdezo.views.AssetPoster;
import com.ixdezo.views.TvEpisodeView;

import dev.matrix.pool.Pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VodFragment extends ScreenFragment<VodModel> implements AdapterView.OnItemSelectedListener, VideoPoster.Callback {
    /**
     * Upper bound passed to subArray when picking which social records get an avatar.
     */
    private static final int ACTIVITIES_COUNT = 4;
    /**
     * Most cast and crew posters shown, also used as the row's weight sum. Each poster has weight
     * 1, so with only two crews each still takes a quarter of the width.
     */
    private static final int CAST_N_CREW_COUNT = 4;
    /**
     * Count requested from Assets.related. It does not apply when the similar list is rebuilt from
     * ids held in the model.
     */
    private static final int SIMILAR_COUNT = 6;

    /**
     * These start at the types' Null instances rather than null, so update methods can call into
     * them before loading ends; isValid tells a loaded value apart.
     */
    private Vod mVod = Vod.Null;
    /**
     * Set by loadTvShow from mVod, and not valid when the loaded asset is not an episode.
     */
    private TvEpisode mEpisode = TvEpisode.Null;
    private TvShow mTvShow = TvShow.Null;
    private TvSeason mTvSeason = TvSeason.Null;
    /**
     * Replaced as a whole by loadSimilar, never edited in place.
     */
    private List<Asset> mSimilarAssets = Collections.emptyList();

    /**
     * Null from onDestroyView until the next onCreateContentView, and async callbacks may run in
     * that gap, hence the null checks everywhere.
     */
    private Controls mControls;
    /**
     * Stays null until onCreateOptionsMenu, which may run before or after loading finishes.
     */
    private MenuItem mPushToTvMenu;

    /**
     * The adapters outlive the view and are rebound to new controls in onCreateContentView.
     */
    private SeasonsAdapter mSeasonsAdapter = new SeasonsAdapter();
    private EpisodesAdapter mEpisodesAdapter = new EpisodesAdapter();

    /**
     * The collapse flag is kept in the model so a recreated view starts in the same state;
     * creation passes false as the second argument where this click passes true.
     */
    private View.OnClickListener mPlotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mModel.plotCollapsed = !mModel.plotCollapsed;
            mControls.plot.setCollapsedState(mModel.plotCollapsed, true);
        }
    };

    /**
     * The contains check stops repeated taps from inserting the same trailer stream into mVod's
     * stream list again and again; the insertion itself stays in that list afterwards.
     */
    private View.OnClickListener mTrailerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.self.addClick(mModel, ClickEvent.PlayTrailer);
            // Trailer and full video both use request code 1. onActivityResult does not check the
            // request code.
            // The trailer updateVideo chose (the tag) goes first, so it is the one the player plays.
            if (!mVod.getStreams().contains(v.getTag())) mVod.getStreams().add(0, (Stream) v.getTag());
            startActivityForResult(PlayerActivity.newIntent(mController, mVod, StreamType.Trailer), 1);
        }
    };

    /**
     * Opens the social activity screen for the same asset, pushed forward in history.
     */
    private View.OnClickListener mActivityOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.self.addClick(mModel, ClickEvent.SocialActivity);
            mController.show(new VodActivityModel().set(mModel.asset), History.Forward);
        }
    };

    /**
     * Opens the full cast and crew screen for the same asset, pushed forward in history.
     */
    private View.OnClickListener mCrewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.self.addClick(mModel, ClickEvent.CastAndCrew);
            mController.show(new CastAndCrewModel().set(mModel.asset), History.Forward);
        }
    };

    /**
     * Binds all views into a fresh Controls and reapplies model state (plot collapse, season
     * selection). Loaded data is filled in later by onLoadFinished.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_vod, container, false);

        mControls = new Controls();
        mControls.scroll = (ScrollView) root.findViewById(R.id.scroll);
        mControls.name = (TextView) root.findViewById(R.id.name);
        mControls.info = (TextView) root.findViewById(R.id.info);
        mControls.likes = (TextView) root.findViewById(R.id.likes);
        mControls.checkIns = (TextView) root.findViewById(R.id.checkins);
        mControls.activitiesAvatars = (ViewGroup) root.findViewById(R.id.activities);
        mControls.emptyActivity = root.findViewById(R.id.activity_empty);
        mControls.like = (IconText) root.findViewById(R.id.like);
        mControls.checkIn = (IconText) root.findViewById(R.id.checkin);
        mControls.watchlist = (IconText) root.findViewById(R.id.watchlist);
        mControls.castAndCrewList = (LinearLayout) root.findViewById(R.id.cncs);
        mControls.seasons = root.findViewById(R.id.seasons);
        mControls.seasonsProgress = root.findViewById(R.id.seasons_progress);
        mControls.similar = (ViewGroup) root.findViewById(R.id.similar);
        mControls.similarList = (LinearLayout) root.findViewById(R.id.similar_list);

        mControls.video = (VideoPoster) root.findViewById(R.id.video);
        // The fragment is both the poster's host and its callback, so stream picks arrive in
        // onStreamSelected.
        mControls.video.initialize(this);
        mControls.video.setCallback(this);
        mControls.video.setNameVisibility(false);

        mControls.plot = (TextView) root.findViewById(R.id.plot);
        mControls.plot.setCollapsedState(mModel.plotCollapsed, false);
        mControls.plot.setOnClickListener(mPlotOnClickListener);
        mControls.trailer = root.findViewById(R.id.trailer);
        mControls.trailer.setOnClickListener(mTrailerOnClickListener);

        mControls.socialActivity = root.findViewById(R.id.activity);
        mControls.socialActivity.setOnClickListener(mActivityOnClickListener);

        mControls.castAndCrew = (ViewGroup) root.findViewById(R.id.cnc);
        mControls.castAndCrew.setOnClickListener(mCrewOnClickListener);

        mControls.seasonsSpinner = (Spinner) root.findViewById(R.id.seasons_spinner);
        mControls.seasonsSpinner.setAdapter(mSeasonsAdapter);
        // The adapter may still be empty at this point. onItemSelected ignores a position equal to
        // mModel.seasonNumber, so restoring the selection this way does not trigger a second
        // season load.
        mControls.seasonsSpinner.setSelection(mModel.seasonNumber);
        mControls.seasonsSpinner.setOnItemSelectedListener(this);

        mControls.episodes = (SmartLinearLayout) root.findViewById(R.id.episodes);
        mControls.episodes.setAdapter(mEpisodesAdapter);

        return root;
    }

    /**
     * The scroll position is saved before controls are dropped so onLoadFinished can restore it.
     * Clearing mControls makes pending callbacks skip their view work.
     */
    @Override
    public void onDestroyView() {
        if (mControls != null) {
            mModel.scrollPosition = ScrollPosition.save(mControls.scroll);
            mControls = null;
        }

        super.onDestroyView();
    }

    @Override
    protected void onLoadStarted(final AsyncCallback callback) {
        // Passes !mModel.updated, so the flag is true until a valid asset has been loaded once.
        // The social and timeline tasks are built against assetGetTask and not kept here.
        final AssetGetTask assetGetTask = new AssetGetTask(mModel.asset, !mModel.updated);
        new AssetGetSocialTask(assetGetTask, true);
        new AssetGetSocialTimeLineTask(assetGetTask, true);

        // Each startAsync is paired with one endAsync. This outer endAsync runs only after
        // loadTvShow and loadSimilar have made any startAsync calls of their own.
        callback.startAsync();
        assetGetTask.addCompleteCallbacks(new TaskCallback() {
            @Override
            public void on(Task task, boolean success) {
                // success is not checked: whatever the task holds is cast, and updated records
                // whether it turned out valid.
                mVod = Vod.cast(assetGetTask.getAsset());
                mModel.updated = mVod.isValid();

                loadTvShow(callback);
                loadSimilar(callback);
                callback.endAsync();
            }
        }).start();
    }

    @Override
    protected void onLoadFinished() {
        // When loading ends with no view, nothing is filled in here; onCreateContentView plus a
        // later load pass fills it.
        if (mControls != null) {
            mControls.name.setText(mVod.getName());
            mControls.info.setText(AssetMarshal.formatInfo(mVod));
            mControls.plot.setText(mVod.getPlot());

            updateActionBar();
            updateVideo();
            updateWatchlist();
            updateSocial();
            updateCastAndCrew();
            updateSimilar();

            ScrollPosition.restore(mModel.scrollPosition, mControls.scroll);
        }
    }

    /**
     * Refreshes likes, check-ins and activity on every resume; without a view it does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSocial();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.push2tv, menu);

        mPushToTvMenu = menu.findItem(R.id.push2tv);
        // Called here too because loading may already have finished before the menu existed.
        updateActionBar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used;

        // Starts the push at position 0, unlike onActivityResult, which resumes from the vod's
        // last location.
        if (item.getItemId() == R.id.push2tv) {
            // Disabled so repeated taps cannot start several pushes. onActionComplete enables it
            // again once the push is done.
            item.setEnabled(false);
            startAction(new Push2TvAction(mVod, 0));
            used = true;
        } else {
            used = super.onOptionsItemSelected(item);
        }

        return used;
    }

    /**
     * Like and check-in both redraw the whole social block; action types not listed are ignored.
     */
    @Override
    public void onActionComplete(Action action) {
        switch (action.getType()) {
            case ToggleWatchlist:
                updateWatchlist();
                break;
            case ToggleLike:
                updateSocial();
                break;
            case ToggleCheckIn:
                updateSocial();
                break;
            case Push2Tv:
                if (mPushToTvMenu != null) mPushToTvMenu.setEnabled(true);
                break;
        }
    }

    /**
     * Reselecting the current index does nothing; otherwise the season is taken from the adapter's
     * copied list and its episodes loaded.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mModel.seasonNumber != position) {
            mModel.seasonNumber = position;
            mTvSeason = mSeasonsAdapter.getItem(position);

            loadSeason();
        }
    }

    /**
     * -1 marks no selection, which loadDefaultSeason treats as unset and replaces with the
     * episode's own season.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mModel.seasonNumber != -1) {
            mModel.seasonNumber = -1;
            mTvSeason = TvSeason.Null;

            mEpisodesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full playback shares request code 1 with the trailer, and the result handling below does not
     * tell them apart.
     */
    @Override
    public void onStreamSelected(Vod vod) {
        startActivityForResult(PlayerActivity.newIntent(mController, vod, StreamType.Video), 1);
    }

    /**
     * Only a result code of 1 starts a push, from mVod's last location converted from
     * TimeUnit.Second to TimeUnit.Millisecond.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            long time = TimeUnit.Millisecond.from(mVod.getLastLocation(), TimeUnit.Second);
            startAction(new Push2TvAction(mVod, time));
        }
    }

    /**
     * Push to TV is offered only for a loaded, valid and purchased vod.
     */
    private void updateActionBar() {
        if (mPushToTvMenu != null) {
            mPushToTvMenu.setVisible(mModel.updated && mVod.isValid() && mVod.isPurchased());
        }
    }

    /**
     * Prefers the show's mobile MP4 trailer and falls back to the vod's own. The button is hidden
     * when neither is valid or the vod is geo-blocked, and the chosen stream is stored as the view
     * tag for the click listener.
     */
    private void updateVideo() {
        if (mControls != null) {
            mControls.video.update(mVod);

            Stream trailer = mTvShow.getStreams().get(StreamType.Trailer, StreamFormat.MP4_MOBILE);
            if (!trailer.isValid()) {
                trailer = mVod.getStreams().get(StreamType.Trailer, StreamFormat.MP4_MOBILE);
            }

            mControls.trailer.setVisibility(
                trailer.isValid() && !mVod.isGeoBlocked() ? View.VISIBLE : View.GONE
            );
            mControls.trailer.setTag(trailer);
        }
    }

    /**
     * A new listener is built on each call so the action wraps the current mVod; the label and
     * selected state follow its watchlist flag.
     */
    private void updateWatchlist() {
        if (mControls != null) {
            mControls.watchlist.setOnClickListener(new ToggleWatchlistAction(mVod).newOnClickListener(this));

            mControls.watchlist.setSelected(mVod.isInWatchlist());
            mControls.watchlist.setText(mVod.isInWatchlist() ?
                R.string.vod_view_watchlist_remove : R.string.vod_view_watchlist_add
            );
        }
    }

    private void updateSocial() {
        if (mControls != null) {
            mControls.like.setSelected(mVod.getSocialInfo().isLiked());
            mControls.like.setOnClickListener(new ToggleLikeAction(mVod).newOnClickListener(this));
            mControls.likes.setText(String.valueOf(mVod.getSocialInfo().getLikesCount()));

            // The check-in button is disabled once checked in, so it cannot be toggled back from
            // here.
            mControls.checkIn.setEnabled(!mVod.getSocialInfo().isCheckedIn());
            mControls.checkIn.setSelected(mVod.getSocialInfo().isCheckedIn());
            mControls.checkIn.setOnClickListener(new ToggleCheckInAction(mVod).newOnClickListener(this));
            mControls.checkIns.setText(String.valueOf(mVod.getSocialInfo().getCheckInsCount()));

            // Avatars and the empty placeholder are mutually exclusive; only a non-empty record
            // list rebuilds avatars.
            if (mVod.getSocialRecords().size() > 0) {
                mControls.activitiesAvatars.setVisibility(View.VISIBLE);
                mControls.emptyActivity.setVisibility(View.GONE);
                updateSocialActivities();
            } else {
                mControls.activitiesAvatars.setVisibility(View.GONE);
                mControls.emptyActivity.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateSocialActivities() {
        if (mControls != null) {
            // remove previous social avatars, except last views (ex.: more icon)
            int avatarsCount = mControls.activitiesAvatars.getChildCount() - 3;
            // With 6 children avatarsCount is 3, so indices 3, 2, 1, 0 go and the last 2 views
            // stay. With 2 or fewer children the loop does not run.
            for (int i = avatarsCount; i >= 0; --i) {
                mControls.activitiesAvatars.removeViewAt(i);
            }

            SocialRecords records = mVod.getSocialRecords();
            Resources resources = getResources();
            int margin = resources.getDimensionPixelSize(R.dimen.padding1);
            int width = resources.getDimensionPixelSize(R.dimen.profile_medium_width);
            int height = resources.getDimensionPixelSize(R.dimen.profile_medium_height);

            // Each avatar is added at index 0, so all avatars sit before the kept trailing views,
            // and the last record iterated ends up first.
            for (SocialRecord record : records.subArray(ACTIVITIES_COUNT, true)) {
                ImageView avatar = new ImageView(getActivity());
                avatar.setDefaultImage(R.drawable.placeholder_profile_medium);
                avatar.loadImageAsync(record.getSubscriber());
                mControls.activitiesAvatars.addView(avatar, 0);

                // set social avatar size and margins
                ViewGroup.LayoutParams params = avatar.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    marginParams.rightMargin = margin;
                }
                params.width = width;
                params.height = height;
                avatar.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs from onLoadFinished and again from loadDefaultSeason, so once a show loads its crews
     * replace the episode's own. The list is cleared each time.
     */
    private void updateCastAndCrew() {
        if (mControls != null) {
            mControls.castAndCrewList.removeAllViews();
            mControls.castAndCrewList.setWeightSum(CAST_N_CREW_COUNT);

            Crews crews = (mTvShow.isValid() ? mTvShow : mVod).getCombinedCrews();

            if (crews.isEmpty()) {
                mControls.castAndCrew.setVisibility(View.GONE);
            } else {
                mControls.castAndCrew.setVisibility(View.VISIBLE);

                Resources resources = getResources();
                int margin = resources.getDimensionPixelSize(R.dimen.padding1);
                int width = resources.getDimensionPixelSize(R.dimen.cnc_small_width);
                int height = resources.getDimensionPixelSize(R.dimen.cnc_small_height);

                // With 6 crews, count is 4. Adding at index 0 reverses the order, so left to right
                // the posters show crews 3, 2, 1, 0.
                for (int i = 0, count = Math.min(crews.size(), CAST_N_CREW_COUNT); i < count; ++i) {
                    Crew crew = crews.get(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1
                    );
                    params.rightMargin = margin;

                    ImageView poster = new ImageView(getActivity());
                    poster.setLayoutParams(params);
                    poster.setBaseWidth(width);
                    poster.setBaseHeight(height);
                    poster.setDefaultImage(R.drawable.placeholder_asset_poster_gallery);
                    poster.loadImageAsync(crew);

                    mControls.castAndCrewList.addView(poster, 0);
                }
            }
        }
    }

    /**
     * Rebuilds the related list from mSimilarAssets; the section is hidden when it is empty, as it
     * always is for episodes.
     */
    public void updateSimilar() {
        if (mControls != null) {
            mControls.similarList.removeAllViews();

            if (mSimilarAssets.isEmpty()) {
                mControls.similar.setVisibility(View.GONE);
            } else {
                mControls.similar.setVisibility(View.VISIBLE);
                int margin = getResources().getDimensionPixelSize(R.dimen.padding0);
                for (Asset asset : mSimilarAssets) {
                    // Inflating with attach set to true adds the poster to similarList, so only
                    // its bottom margin needs adjusting.
                    AssetPoster poster = AssetPoster.inflater.inflate(mControls.similarList, true);
                    poster.initialize(mController, asset, true);

                    ViewGroup.LayoutParams params = poster.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                        marginParams.bottomMargin = margin;
                    }
                    poster.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Episodes get no related list. Ids saved in the model are reused when Assets.from rebuilds
     * them; a null result means a fetch.
     */
    private void loadSimilar(final AsyncCallback callback) {
        if (!(mVod instanceof TvEpisode)) {
            List<Asset> similar = Assets.from(mModel.similar);

            if (similar != null) {
                mSimilarAssets = similar;
            } else {
                callback.startAsync();

                Assets.related(mVod, SIMILAR_COUNT, new ApiCallbackT<Assets>() {
                    @Override
                    public void on(ResultT<Assets> outcome) {
                        if (outcome.success()) {
                            mSimilarAssets = outcome.object;
                            // Ids are stored so a recreated screen can rebuild the list without
                            // fetching. On failure both fields stay unchanged, and the next load
                            // fetches again.
                            mModel.similar = Pool.getIds(mSimilarAssets);
                        }

                        callback.endAsync();
                    }
                });
            }
        }
    }

    /**
     * Only episodes load a show. A show that is already valid is reused, and only its default
     * season is reloaded.
     */
    public void loadTvShow(final AsyncCallback callback) {
        mEpisode = TvEpisode.cast(mVod);

        if (mEpisode.isValid()) {
            if (mTvShow.isValid()) {
                loadDefaultSeason();
            } else {
                callback.startAsync();
                final AssetGetTask assetGetTask = new AssetGetTask(mEpisode.getTvShowId(), AssetType.TvShow, true);

                assetGetTask.addCompleteCallbacks(new TaskCallback() {
                    @Override
                    public void on(Task task, boolean success) {
                        // mTvShow is set even on failure, but seasons load only when the task
                        // succeeded and the show is valid.
                        mTvShow = TvShow.cast(assetGetTask.getAsset());

                        if (success && mTvShow.isValid()) {
                            loadDefaultSeason();
                        }

                        callback.endAsync();
                    }
                }).start();
            }
        }
    }

    /**
     * Cast and crew are redrawn first so they use the show's crews. A saved season index is kept
     * only while it is in range.
     */
    private void loadDefaultSeason() {
        updateCastAndCrew();

        TvSeasons seasons = mTvShow.getSeasons();
        if (mModel.seasonNumber < 0 || mModel.seasonNumber >= seasons.size()) {
            // Season numbers are 1-based here. Episode in season 3 of a 2-season show gives 2,
            // then min(2, 1) = 1. A show with no seasons gives -1, and nothing is shown.
            mModel.seasonNumber = mEpisode.getSeasonNumber() - 1;
            mModel.seasonNumber = Math.min(mModel.seasonNumber, seasons.size() - 1);
        }

        if (mModel.seasonNumber >= 0) {
            mTvSeason = seasons.get(mModel.seasonNumber);

            // The seasons adapter is filled before setSelection so the spinner has an item at that
            // index.
            mSeasonsAdapter.notifyDataSetChanged();
            if (mControls != null) {
                mControls.seasons.setVisibility(View.VISIBLE);
                mControls.episodes.setVisibility(View.VISIBLE);
                mControls.seasonsSpinner.setSelection(mModel.seasonNumber);
            }

            loadSeason();
        }
    }

    /**
     * Cached episodes are shown at once. Otherwise the spinner is locked during the fetch so
     * another season cannot be picked mid-load.
     */
    private void loadSeason() {
        if (mTvSeason.getAssets().isValid()) {
            mEpisodesAdapter.notifyDataSetChanged();
        } else {
            if (mControls != null) {
                mControls.seasonsProgress.setVisibility(View.VISIBLE);
            }
            mSeasonsAdapter.lock();

            mTvSeason.update(new ApiCallback() {
                @Override
                public void on(Result outcome) {
                    // Runs whatever the outcome: progress hides, the spinner unlocks and episodes
                    // redraw from whatever the season now holds.
                    if (mControls != null) {
                        mControls.seasonsProgress.setVisibility(View.INVISIBLE);
                    }
                    mSeasonsAdapter.unlock();

                    mEpisodesAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds every bound view; a new instance is made on each view creation and dropped in
     * onDestroyView.
     */
    static class Controls {
        public ScrollView scroll;
        public TextView name;
        public TextView info;
        public TextView likes;
        public TextView checkIns;
        public ViewGroup activitiesAvatars;
        public View emptyActivity;
        public IconText like;
        public IconText checkIn;
        public IconText watchlist;
        public LinearLayout castAndCrewList;
        public View seasons;
        public View seasonsProgress;
        public ViewGroup similar;
        public ViewGroup similarList;
        public VideoPoster video;
        public TextView plot;
        public View trailer;
        public View socialActivity;
        public ViewGroup castAndCrew;
        public Spinner seasonsSpinner;
        public SmartLinearLayout episodes;
    }

    /**
     * Lists the show's seasons for the spinner, copied on each notify; the spinner stays disabled
     * unless there is more than one season.
     */
    class SeasonsAdapter extends BaseAdapter {
        private List<TvSeason> mItems = Collections.emptyList();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TvSeason getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The closed spinner reuses the drop-down row with its top and bottom padding removed.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            view = getDropDownView(position, view, parent);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);

            return view;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            view = Inflater.convert(View.class, R.layout.view_tv_season, view, parent);
            TextView dropDownText = (TextView) view.findViewById(R.id.text);
            dropDownText.setText(TvSeasonMarshal.toString(getItem(position)));

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // When the show has no seasons the previous list is kept rather than cleared.
            TvSeasons seasons = mTvShow.getSeasons();
            if (seasons.size() > 0) {
                mItems = new ArrayList<>(seasons);
            }

            if (mControls != null) {
                mControls.seasonsSpinner.setEnabled(mItems.size() > 1);
            }

            super.notifyDataSetChanged();
        }

        /**
         * Disables the spinner while a season loads; unlock restores the same more-than-one rule
         * used in notifyDataSetChanged.
         */
        public void lock() {
            if (mControls != null) {
                mControls.seasonsSpinner.setEnabled(false);
            }
        }

        public void unlock() {
            if (mControls != null) {
                mControls.seasonsSpinner.setEnabled(mItems.size() > 1);
            }
        }
    }

    /**
     * Lists the current season's episodes, leaving out the one this screen shows.
     */
    class EpisodesAdapter extends BaseAdapter {
        private List<Asset> mItems = Collections.emptyList();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TvEpisode getItem(int position) {
            // Items are matched by Assets.TvEpisodeMatcher, and this casts them back to TvEpisode.
            return TvEpisode.cast(mItems.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled view when possible and binds it to the episode at this position.
            return TvEpisodeView.inflater
                .convert(view, parent)
                    .update(mController, getItem(position));
        }

        @Override
        public void notifyDataSetChanged() {
            // With no valid season, the previous list is kept, so clearing the selection leaves
            // the old episodes in place.
            if (mTvSeason.isValid()) {
                mItems = mTvSeason.getAssets().findAll(Assets.TvEpisodeMatcher);
                mItems.remove(mVod);
            }

            super.notifyDataSetChanged();
        }
    }
}
