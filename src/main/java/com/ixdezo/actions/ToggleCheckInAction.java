/*
 * Toggles check-in on an asset for a logged-in user. When nobody is logged in, it starts an
 * AuthAction with itself as callback, and onActionComplete then retries the toggle. Each attempt
 * reloads the asset with its social info before calling toggleCheckIn. Ok finishes the action,
 * SubscriberNotActive opens ValidateDialog, InsufficientPermissions restarts authentication, and
 * any other status shows the error as a toast.
 */
package com.ixdezo.actions;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.dialogs.ValidateDialog;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.tasks.AssetGetSocialTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;

public class ToggleCheckInAction extends Action implements Action.Callback {

  /**
   * Only a reference is kept, so every toggle attempt fetches the asset afresh.
   */
  private AssetRef mAsset;

  public ToggleCheckInAction (Asset asset) {
    mAsset = new AssetRef (asset);
  }

  @Override
  public ActionType getType () {
    return ActionType.ToggleCheckIn;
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
    // Runs after any completed AuthAction started here, whatever its outcome; the login state is
    // checked again by the server's answer.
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
        Asset asset = assetGetTask.getAsset ();
        // On a failed load or an invalid asset, nothing is toggled and only the progress ends.
        if (success && asset.isValid ())
          toggle (controller, asset, progress);
        // Runs whether or not toggle started; toggle calls startAsync before this, and its own
        // callback makes the matching endAsync.
        progress.endAsync ();
      }
    }) . start ();
  }

  private void toggle (final Controller controller, Asset asset, Progress progress) {
    progress.startAsync ();
    asset.getSocialInfo ().toggleCheckIn (new ApiCallback () {
      @Override
      public void on (Result result) {
        switch (result.status) {
          case Ok:
            finish (controller);
            break;
          case SubscriberNotActive:
            ValidateDialog.show (controller, null) ;
            break;
          case InsufficientPermissions:
            // Because this action is its own auth callback, a completed authentication leads back
            // to startToggle with a fresh asset load.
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
