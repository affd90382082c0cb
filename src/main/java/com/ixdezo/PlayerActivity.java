/*
 * Drives one playback session, from loading the asset to finishing the activity. onCreate chains
 * the asset request with the play-link and last-location requests for a video. Its completion then
 * exits, shows ResumeDialog, or restarts directly, and every one of these paths ends in
 * onResumePopupResult. That method fixes the start position and, for a video, fetches an ad and
 * plays it first. onStateChanged then starts prepared media, swaps a finished or failed ad for the
 * main stream, and finishes when the main stream ends or fails. mPlayback carries the vod, stream,
 * ad and player that all these steps share.
 */
package com.ixdezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdezo.api.ixdeZo.analytics.Trackable;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.Ad;
import com.ixdezo.api.ixdeZo.types.Ads;
import com.ixdezo.api.ixdeZo.types.Stream;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AdEvent;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.dialogs.ResumeDialog;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.player.Player;
import com.ixdezo.player.State;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.utilities.tasks.AssetGetLastLocationTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.AssetGetVideoLinkTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;
import com.ixdezo.views.player.DrmManager;
import com.ixdezo.views.player.LastPositionUpdater;
import com.ixdezo.views.player.Playback;
import com.ixdezo.views.player.PlayerView;

/**
 * Plays a vod's video or trailer. The vod is taken from the asset pool, so the caller's instance
 * sees the last location stored while playing. A video first gets its play link and last
 * location, may resume, then plays after an ad and the DRM rights request. Result code 1 asks the
 * caller to push the video to the TV.
 */
public class PlayerActivity extends Activity implements Trackable, Player.Callback, ResumeDialog.Callback {
  /**
   * Written by newIntent and read back in onCreate. The asset travels as an AssetRef, not as the
   * vod itself.
   */
  private static final String EXTRA_ASSET = "asset";
  private static final String EXTRA_TYPE = "type";

  /**
   * The ad is Ad.Null except while an ad plays.
   */
  private Playback mPlayback = new Playback();
  private PlayerView mPlayerView;
  private StreamType mType;
  /**
   * Start position of the main stream in milliseconds. It is 0 unless the user chose Resume.
   */
  private int mPosition;

  public static Intent newIntent(Controller controller, Vod vod, StreamType type) {
    return new Intent(controller.getActivity(), PlayerActivity.class).putExtra(EXTRA_ASSET, new AssetRef(vod)).putExtra(EXTRA_TYPE, type);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_player);
    mType = (StreamType) getIntent().getSerializableExtra(EXTRA_TYPE);
    // Registered before any play call, so no state change of the player is missed.
    mPlayback.player.addCallback(this);
    mPlayerView = (PlayerView) findViewById(R.id.player);
    mPlayerView.initialize(this);
    mPlayerView.update(PlayerView.State.Loading);

    final AssetGetTask assetGetTask = new AssetGetTask((AssetRef) getIntent().getSerializableExtra(EXTRA_ASSET), false);
    if (mType == StreamType.Video) {
      new AssetGetVideoLinkTask(assetGetTask, true).setRequired(true);
      new AssetGetLastLocationTask(assetGetTask, true);
    }
    // Runs once the chained tasks have finished too; a failed play link fails it.
    assetGetTask.addCompleteCallbacks(new TaskCallback() {
      @Override
      public void on(Task task, boolean success) {
        // The tasks may complete after the user has left. This check stops a dialog from being
        // shown, or playback from starting, on a finishing activity.
        if (isFinishing()) return;
        mPlayback.vod = Vod.cast(assetGetTask.getAsset());
        mPlayback.stream = mPlayback.vod.getStreams().get(mType, StreamFormat.Unknown);
        mPlayerView.update(PlayerView.State.Loading);
        // An invalid stream ends the activity just as a failed request does. Only a video with a
        // stored location above zero offers to resume; trailers always start at 0.
        if (!success || !mPlayback.stream.isValid())
          finish();
        else if (mType == StreamType.Video && mPlayback.vod.getLastLocation() > 0)
          new ResumeDialog(PlayerActivity.this, PlayerActivity.this).show();
        else
          onResumePopupResult(ResumeDialog.Result.Restart);
      }
    }).start();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mPlayback.player.pause();
  }

  @Override
  protected void onDestroy() {
    mPlayback.player.release();
    mPlayback.player.attachSurface(null);
    super.onDestroy();
  }

  public Playback getPlayback() {
    return mPlayback;
  }

  @Override
  public String getTrackingInfo() {
    return "Player";
  }

  @Override
  public void onResumePopupResult(ResumeDialog.Result result) {
    if (result == ResumeDialog.Result.Cancel) {
      finish();
      return;
    }
    // The last location is stored in seconds and the player takes milliseconds, so a stored 90
    // becomes 90000.
    mPosition = result == ResumeDialog.Result.Resume ? (int) TimeUnit.Millisecond.from(mPlayback.vod.getLastLocation(), TimeUnit.Second) : 0;
    // Trailers skip both the last-viewed update and the ad, and play at once.
    if (mType != StreamType.Video) {
      playVideo();
      return;
    }
    mPlayback.vod.addToLastViewed(null);
    mPlayback.vod.getAdProvider().fetch(new ApiCallbackT<Ads>() {
      @Override
      public void on(ResultT<Ads> result) {
        // getAny picks one ad from the fetched set. An ad without a valid stream is reset to
        // Ad.Null, so that later states treat playback as the main stream.
        mPlayback.ad = result.object.getAny();
        if (mPlayback.ad.getDefaultStream().isValid()) {
          mPlayerView.update(PlayerView.State.Ad);
          // The ad always starts at 0, whatever resume position was chosen.
          play(mPlayback.ad.getDefaultStream(), 0);
        } else {
          mPlayback.ad = Ad.Null;
          playVideo();
        }
      }
    });
  }

  private void playVideo() {
    Runnable play = new Runnable() {
      @Override
      public void run() {
        mPlayerView.update(PlayerView.State.Video);
        play(mPlayback.stream, mPosition);
      }
    };
    // The play runnable is handed to DrmManager, so the main stream starts only once rights have
    // been requested. Without DRM it runs at once.
    if (mType == StreamType.Video && mPlayback.vod.isDrmRequired())
      DrmManager.self.acquireRights(mPlayback.vod, mPlayback.stream, play);
    else
      play.run();
  }

  /**
   * The estimates are reset for each stream, since they outlive the media; Prepared seeks to a
   * positive position by itself. The video's length is known from its details before the media
   * tells it, so the first reports are not taken for its end.
   */
  private void play(Stream stream, int position) {
    // DRM, ad and posted callbacks can arrive after finish(). This check stops playback from
    // starting then.
    if (isFinishing()) return;
    mPlayback.player.setEstimatedPosition(position);
    // Example: a vod of 5400 seconds gets an estimated duration of 5400000 ms. An ad stream gets
    // 0.
    mPlayback.player.setEstimatedDuration(stream == mPlayback.stream ? (int) TimeUnit.Millisecond.from(mPlayback.vod.getDuration(), TimeUnit.Second) : 0);
    mPlayback.player.play(stream.getUrl());
  }

  @Override
  public void onStateChanged(Player player, State oldState, State newState) {
    // mPlayback.ad tells the two phases apart: any other value means an ad is playing, and Ad.Null
    // means the main stream.
    switch (newState) {
      case Preparing:
        // Only the main stream reports its location. The updater leaves by itself on Completed,
        // Released and Error.
        if (mPlayback.ad == Ad.Null) player.addCallback(new LastPositionUpdater(this));
        break;
      case Prepared:
        // Every Prepared stream, ad or main, is started at once. The Start event goes to whichever
        // ad is current.
        mPlayback.ad.trigger(AdEvent.Start);
        player.start();
        break;
      case Completed:
        mPlayback.ad.trigger(AdEvent.Complete);
        // Falls through: an ended or failed ad goes on to the video.
      case Error:
        if (mPlayback.ad == Ad.Null) {
          // The main stream has ended or failed, so the session closes.
          finish();
        } else {
          // play is accepted only in Idle, so the ad is released first. The release is posted, so
          // the video is posted after it: the views hear of the release before they follow the video.
          mPlayback.ad = Ad.Null;
          player.release();
          App.self().handler().post(new Runnable() {
            @Override
            public void run() {
              playVideo();
            }
          });
        }
        break;
    }
  }
}
