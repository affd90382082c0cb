/*
 * Adds or removes a VOD asset from the user's watchlist. A logged-in user goes straight to the
 * toggle; otherwise an AuthAction runs first with this action as callback. Each attempt reloads
 * the asset with social info, casts it to Vod and calls toggleWatchlist. Ok finishes the action,
 * InsufficientPermissions restarts authentication, and every other status, SubscriberNotActive
 * included, shows the error as a toast.
 */
package com.ixdezo.actions;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.tasks.AssetGetSocialTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;

public class ToggleWatchlistAction extends Action implements Action.Callback {

  /**
   * Built from a Vod but kept as a plain reference; the asset is fetched again and cast back on
   * each attempt.
   */
  private AssetRef mAsset;

  public ToggleWatchlistAction (Vod vod) {
    mAsset = new AssetRef (vod);
  }

  @Override
  public ActionType getType () {
    return ActionType.ToggleWatchlist;
  }

  @Override
  protected void onStart (Controller controller) {
    if (Profile.active ().isLoggedIn ())
      startToggle (controller);
    else
      startAuth (controller);
  }

  @Override
  public void onActionComplete (Controller controller, Action action) {
    startToggle (controller);
  }


  private void startAuth (Controller controller) {
    new AuthAction (AuthAction.Method.Choose) . start (controller, this);
  }


  private void startToggle (final Controller controller) {
    final Progress progress = Progress.show (controller);

    final AssetGetTask assetGetTask = new AssetGetTask (mAsset, false);
    // The social task is built from assetGetTask and not kept here; only assetGetTask is started
    // below.
    new AssetGetSocialTask (assetGetTask, true) . setRequired (true) ;

    assetGetTask.addCompleteCallbacks (new TaskCallback () {
      @Override
      public void on (Task task, boolean success) {
        Vod vod = Vod.cast (assetGetTask.getAsset ());
        // Nothing is toggled unless the load succeeded and the cast asset is valid.
        if (success && vod.isValid ())
          toggle (controller, vod, progress);
        // Runs whether or not toggle started; toggle's startAsync comes first, and its callback
        // makes the matching endAsync.
        progress.endAsync ();
      }
    }) . start ();
  }

  private void toggle (final Controller controller, Vod asset, Progress progress) {
    progress.startAsync ();
    asset.toggleWatchlist (new ApiCallback () {
      @Override
      public void on (Result result) {
        switch (result.status) {
          case Ok:
            finish (controller);
            break;
          case InsufficientPermissions:
            // This action is its own auth callback, so a completed authentication calls
            // startToggle again.
            startAuth (controller);
            break;
          default:
            controller.toast ().text (result.error).show ();
        }
        progress.endAsync ();
      }
    });
  }

}
