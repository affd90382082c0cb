/*
 * Shows one TV show with its name, info, plot, like control, a season spinner, that season's
 * episodes and a poster for the selected episode. State that must outlive the views is kept in a
 * TvShowModel. Loading runs as a chain: onLoadStarted fetches the show, then a season is picked
 * and its episodes are fetched if not yet present, then an episode is picked and its details are
 * fetched before the poster and push-to-TV item are refreshed. Both adapters read the shared
 * mTvShow and mTvSeason fields whenever they are notified. Asynchronous callbacks can arrive after
 * onDestroyView, so view access is guarded by a null check on mControls.
 */
package com.ixdezo.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.SocialInfo;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.assets.TvSeason;
import com.ixdezo.api.ixdeZo.types.assets.TvSeasons;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.controls.IconText;
import com.ixdezo.controls.SmartLinearLayout;
import com.ixdezo.controls.TextView;
import com.ixdezo.controls.videoPoster.VideoPoster;
import com.ixdezo.fragments.actions.Push2TvAction;
import com.ixdezo.fragments.actions.ToggleLikeAction;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.marshal.AssetMarshal;
import com.ixdezo.marshal.TvSeasonMarshal;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.utilities.SpannableStringBuilder;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.utilities.tasks.AssetGetDetailsTask;
import com.ixdezo.utilities.tasks.AssetGetSocialTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;
import com.ixdezo.views.TvEpisodeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TvShowFragment extends ScreenFragment<TvShowModel> implements AdapterView.OnItemSelectedListener, VideoPoster.Callback
{
  private Controls mControls;
  /**
   * These start as the Null objects, so calls such as mTvSeason.isValid() work before anything has
   * loaded.
   */
  private TvShow mTvShow = TvShow.Null;
  private TvSeason mTvSeason = TvSeason.Null;
  private TvEpisode mTvEpisode = TvEpisode.Null;
  /**
   * Kept so that the push item's visibility and enabled state can change outside the menu
   * callbacks; it stays null until onCreateOptionsMenu runs.
   */
  private MenuItem mPushToTvMenu;

  private SeasonsAdapter mSeasonsAdapter = new SeasonsAdapter();
  private EpisodesAdapter mEpisodesAdapter = new EpisodesAdapter();

  /**
   * The flag lives in the model rather than only on the view, so onCreateContentView can reapply
   * it to a recreated view.
   */
  private View.OnClickListener mPlotOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v)
    {
      mModel.plotCollapsed = !mModel.plotCollapsed;
      mControls.plot.setCollapsedState(mModel.plotCollapsed, true);
    }
  };

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.fragment_tv_show, container, false);

    // A fresh holder is built each time the view is created; a null holder marks that no view
    // exists.
    mControls = new Controls();

    mControls.scroll = (ScrollView)contentView.findViewById(R.id.scroll);

    mControls.name = (TextView)contentView.findViewById(R.id.name);
    mControls.info = (TextView)contentView.findViewById(R.id.info);

    mControls.like = (IconText)contentView.findViewById(R.id.like);
    mControls.seasonsProgress = contentView.findViewById(R.id.seasons_progress);

    mControls.video = (VideoPoster)contentView.findViewById(R.id.video);
    mControls.video.initialize(this);
    mControls.video.setCallback(this);
    mControls.video.setNameVisibility(true);

    mControls.plot = (TextView)contentView.findViewById(R.id.plot);
    mControls.plot.setCollapsedState(mModel.plotCollapsed, false);
    mControls.plot.setOnClickListener(mPlotOnClickListener);

    mControls.seasons = (Spinner)contentView.findViewById(R.id.seasons);
    mControls.seasons.setAdapter(mSeasonsAdapter);
    // Reapplies the stored season index so a recreated view shows the earlier choice;
    // onItemSelected ignores the event this may fire because the position matches
    // mModel.seasonNumber.
    mControls.seasons.setSelection(mModel.seasonNumber);
    mControls.seasons.setOnItemSelectedListener(this);

    mControls.episodes = (SmartLinearLayout)contentView.findViewById(R.id.episodes);
    mControls.episodes.setAdapter(mEpisodesAdapter);

    return contentView;
  }

  @Override
  public void onDestroyView()
  {
    if (mControls != null)
    {
      // The scroll position goes into the model before the views are dropped, and onLoadFinished
      // puts it back.
      mModel.scrollPosition = ScrollPosition.save(mControls.scroll);
      mControls = null;
    }

    super.onDestroyView();
  }

  @Override
  protected void onLoadStarted(final AsyncCallback callback)
  {
    // The hash identifies the active profile; the task gets true as its second argument when
    // nothing has loaded yet or the hash differs from the one stored at the last load, for example
    // after a profile switch.
    final String userHash = Profile.active().generateHash();

    final AssetGetTask assetGetTask = new AssetGetTask(mModel.asset, !mModel.updated || !mModel.userHash.equals(userHash));
    new AssetGetSocialTask(assetGetTask, false);

    // startAsync is paired with endAsync in the completion callback, which runs whatever the
    // success flag, so the screen's load stays open until the show arrives.
    callback.startAsync();
    assetGetTask.addCompleteCallbacks(new TaskCallback() {
      @Override
      public void on(Task task, boolean success)
      {
        mModel.updated = true;
        mModel.userHash = userHash;

        mTvShow = TvShow.cast(assetGetTask.getAsset());
        mSeasonsAdapter.notifyDataSetChanged();

        // A season chosen earlier only has its episode list refreshed; otherwise the default
        // season and episode chain starts.
        if (mTvSeason.isValid())
          mEpisodesAdapter.notifyDataSetChanged();
        else
          loadDefaultSeason();

        callback.endAsync();
      }
    }).start();
  }

  @Override
  protected void onLoadFinished()
  {
    if (mControls != null)
    {
      mControls.name.setText(mTvShow.getName());
      mControls.info.setText(AssetMarshal.formatInfo(mTvShow));
      mControls.plot.setText(mTvShow.getPlot());

      updateActionBar();
      updateSocial();
      updateVideo();

      ScrollPosition.restore(mModel.scrollPosition, mControls.scroll);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.push2tv, menu);

    mPushToTvMenu = menu.findItem(R.id.push2tv);

    // The menu may be created after loading has finished, so visibility is set here as well.
    updateActionBar();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;

    if (item.getItemId() == R.id.push2tv)
    {
      // Disabled so a second tap cannot start another push while one runs; onActionComplete
      // enables it again. A push from the menu starts at offset 0.
      item.setEnabled(false);

      startAction(new Push2TvAction(mTvEpisode, 0));
    }
    else
      handled = super.onOptionsItemSelected(item);

    return handled;
  }

  @Override
  public void onActionComplete(Action action)
  {
    if (action.getType() == ActionType.ToggleLike)
    {
      // The action yields the show with its updated social info, and replacing mTvShow lets the
      // next like click work on that new state.
      mTvShow = (TvShow)((ToggleLikeAction)action).getAsset();
      updateSocial();
    }
    else if (action.getType() == ActionType.Push2Tv && mPushToTvMenu != null)
      // The push is done, so the menu item serves the next one.
      mPushToTvMenu.setEnabled(true);
  }

  @Override
  public void onStreamSelected(Vod vod)
  {
    // Request code 1 ties the player's result to onActivityResult.
    startActivityForResult(PlayerActivity.newIntent(mController, vod, StreamType.Video), 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The player asks to continue playback on the TV from the last position
    if (resultCode == 1)
    {
      // The stored last location is in seconds and the push takes milliseconds, so 95 s becomes
      // 95000 ms.
      long lastLocationMilliseconds = TimeUnit.Millisecond.from(mTvEpisode.getLastLocation(), TimeUnit.Second);
      startAction(new Push2TvAction(mTvEpisode, lastLocationMilliseconds));
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
  {
    // Comparing with the stored index skips the events fired by setSelection in
    // onCreateContentView and loadDefaultSeason, which would otherwise reload the same season. A
    // pick by the user loads the season without choosing a default episode, so mTvEpisode stays as
    // it was.
    if (mModel.seasonNumber != position)
    {
      mModel.seasonNumber = position;
      mTvSeason = mSeasonsAdapter.getItem(position);

      loadSeason(false);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView)
  {
    // Clears the season; EpisodesAdapter keeps its previous list because it only reloads items
    // from a valid season.
    if (mModel.seasonNumber != -1)
    {
      mModel.seasonNumber = -1;
      mTvSeason = TvSeason.Null;

      mEpisodesAdapter.notifyDataSetChanged();
    }
  }

  private void updateActionBar()
  {
    if (mPushToTvMenu != null)
    {
      // Pushing needs a loaded show and a valid episode that the user has purchased.
      mPushToTvMenu.setVisible(mModel.updated && mTvEpisode.isValid() && mTvEpisode.isPurchased());
    }
  }

  private void updateSocial()
  {
    if (mControls != null)
    {
      SocialInfo socialInfo = mTvShow.getSocialInfo();

      // The label reads like or unlike according to the current state, followed by two spaces and
      // then the count in the light font.
      String likeText = getString(socialInfo.isLiked() ? R.string.social_unlike : R.string.social_like);

      SpannableStringBuilder ssb = new SpannableStringBuilder();
      ssb.append(likeText, new StyleSpan(Typeface.BOLD));
      ssb.append("  ");
      ssb.append(socialInfo.getLikesCount(), new TypefaceSpan(getString(R.string.font_light)));

      // A new action is bound on each update because it captures the current mTvShow.
      mControls.like.setOnClickListener(new ToggleLikeAction(mTvShow).newOnClickListener(this));
      mControls.like.setText(ssb);
    }
  }

  private void updateVideo()
  {
    if (mControls != null)
      mControls.video.update(mTvEpisode);
  }

  /**
   * Chooses the season index through two fallbacks, then loads that season together with its
   * default episode.
   */
  private void loadDefaultSeason()
  {
    TvSeasons seasons = mTvShow.getSeasons();

    // Fall back to the last watched season, then to the first one
    if (mModel.seasonNumber < 0 || mModel.seasonNumber >= seasons.size())
    {
      // The show's last season number is taken as one-based while the spinner index is zero-based:
      // last season 3 and episode 5 give index 2 and episode 5, and with only two seasons index 2
      // fails the next check, so both become 0.
      mModel.seasonNumber = mTvShow.getLastSeasonNumber() - 1;
      mModel.episodeNumber = mTvShow.getLastEpisodeNumber();
    }

    if (mModel.seasonNumber < 0 || mModel.seasonNumber >= seasons.size())
    {
      mModel.seasonNumber = 0;
      mModel.episodeNumber = 0;
    }

    if (mModel.seasonNumber >= 0)
    {
      mTvSeason = seasons.get(mModel.seasonNumber);

      // Setting the spinner before loading keeps it in step; the onItemSelected this fires sees an
      // unchanged index and does nothing.
      if (mControls != null)
        mControls.seasons.setSelection(mModel.seasonNumber);

      loadSeason(true);
    }
  }

  /**
   * When the season's assets are already present the list is refreshed at once; otherwise the
   * spinner is locked, progress is shown and the season is fetched first.
   */
  private void loadSeason(final boolean loadDefaultEpisode)
  {
    if (mTvSeason.getAssets().isValid())
    {
      if (loadDefaultEpisode && mTvSeason.getAssets().size() > 0)
        loadDefaultEpisode();

      mEpisodesAdapter.notifyDataSetChanged();
    }
    else
    {
      mSeasonsAdapter.lock();

      if (mControls != null)
        mControls.seasonsProgress.setVisibility(View.VISIBLE);

      mTvSeason.update(new ApiCallback() {
        @Override
        public void on(Result result)
        {
          // The else takes the mControls check below as its body, so when a default episode is
          // wanted the spinner stays locked and progress visible until loadDefaultEpisode's
          // callback releases them.
          if (loadDefaultEpisode && mTvSeason.getAssets().size() > 0)
            loadDefaultEpisode();
          else
          if (mControls != null)
          {
            mSeasonsAdapter.unlock();
            mControls.seasonsProgress.setVisibility(View.INVISIBLE);
          }
          mEpisodesAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  private void loadDefaultEpisode()
  {
    // Tries the episode number saved in the model first, then the season's first episode, for
    // example when the saved number is not in this season.
    mTvEpisode = mTvSeason.getEpisodeByNumber(mModel.episodeNumber);

    if (!mTvEpisode.isValid())
      mTvEpisode = mTvSeason.getEpisodeByIndex(0);

    // Once details arrive, whatever the success flag, the spinner is unlocked and the poster and
    // push item reflect the chosen episode.
    new AssetGetDetailsTask(mTvEpisode, false).addCompleteCallbacks(new TaskCallback() {
      @Override
      public void on(Task task, boolean success)
      {
        if (mControls != null)
        {
          mSeasonsAdapter.unlock();
          mControls.seasonsProgress.setVisibility(View.INVISIBLE);
        }

        updateActionBar();
        updateVideo();
      }
    }).start();
  }

  /**
   * Backs the season spinner with a copy of the show's seasons taken on each notify.
   */
  class SeasonsAdapter extends BaseAdapter
  {
    private List<TvSeason> mSeasons = Collections.emptyList();

    @Override
    public int getCount()
    {
      return mSeasons.size();
    }

    @Override
    public TvSeason getItem(int position)
    {
      return mSeasons.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // The closed spinner reuses the dropdown row with its top and bottom padding removed.
      convertView = getDropDownView(position, convertView, parent);
      convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), 0);

      return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      convertView = Inflater.convert(View.class, R.layout.view_tv_season, convertView, parent);

      TextView text = (TextView)convertView.findViewById(R.id.text);
      text.setText(TvSeasonMarshal.toString(getItem(position)));

      return convertView;
    }

    @Override
    public void notifyDataSetChanged()
    {
      TvSeasons seasons = mTvShow.getSeasons();

      // An empty season list leaves the previous copy in place; the spinner is enabled only with
      // two or more seasons, since one leaves nothing to choose.
      if (seasons.size() > 0)
        mSeasons = new ArrayList<TvSeason>(seasons);

      if (mControls != null)
        mControls.seasons.setEnabled(mSeasons.size() > 1);

      super.notifyDataSetChanged();
    }

    /**
     * lock and unlock bracket a season fetch, and unlock reapplies the same two-season rule.
     */
    public void lock()
    {
      if (mControls != null)
        mControls.seasons.setEnabled(false);
    }

    public void unlock()
    {
      if (mControls != null)
        mControls.seasons.setEnabled(mSeasons.size() > 1);
    }
  }

  /**
   * Lists only the episode assets of mTvSeason, filtered again on each notify.
   */
  class EpisodesAdapter extends BaseAdapter
  {
    private List<Asset> mItems = Collections.emptyList();

    @Override
    public int getCount()
    {
      return mItems.size();
    }

    @Override
    public TvEpisode getItem(int position)
    {
      return TvEpisode.cast(mItems.get(position));
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return TvEpisodeView.inflater.convert(convertView, parent).update(mController, getItem(position));
    }

    @Override
    public void notifyDataSetChanged()
    {
      // With no valid season the previous items are kept.
      if (mTvSeason.isValid())
        mItems = mTvSeason.getAssets().findAll(Assets.TvEpisodeMatcher);

      super.notifyDataSetChanged();
    }
  }

  /**
   * Holds the views of the current content view; the fragment sets its reference to null in
   * onDestroyView.
   */
  static class Controls
  {
    public ScrollView scroll;

    public TextView name;
    public TextView info;
    public IconText like;
    public TextView plot;
    public VideoPoster video;
    public Spinner seasons;
    public View seasonsProgress;
    public SmartLinearLayout episodes;
  }
}
