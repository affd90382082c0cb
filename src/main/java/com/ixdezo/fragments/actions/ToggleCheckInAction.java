/*
 * Toggles the check-in state of one asset, asking the user to authenticate first when the active
 * profile is not logged in. Authentication runs as an inner AuthAction, and its completion leads
 * back to handleActionResult, which retries the toggle. The server reply picks the next step: Ok
 * finishes, a permission error starts authentication again, an inactive subscriber gets the
 * validation dialog, and any other status shows its error as a toast.
 */
package com.ixdezo.fragments.actions;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.dialogs.ValidateDialog;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;

public class ToggleCheckInAction extends Action {

    private Asset mAsset;

    public ToggleCheckInAction(final Asset asset) {
        mAsset = asset;
    }

    @Override
    public ActionType getType() {
        return ActionType.ToggleCheckIn;
    }

    @Override
    protected void onStart() {
        if (Profile.active().isLoggedIn()) {
            toggleCheckIn();
        } else {
            startAction(new AuthAction());
        }
    }

    @Override
    protected void handleActionResult(final Action action) {
        // Called when the inner AuthAction finishes; the toggle is retried without looking at its
        // result code.
        toggleCheckIn();
    }

    public Asset getAsset() {
        return mAsset;
    }

    private void toggleCheckIn() {
        final Progress progress = Progress.show(getController());
        mAsset.getSocialInfo().toggleCheckIn(new ApiCallback() {
            @Override
            public void on(final Result result) {
                switch (result.status) {
                    case Ok:
                        finish(getController());
                        break;

                    case InsufficientPermissions:
                        // Runs as an inner action again, so finishing it calls handleActionResult
                        // and makes another toggle attempt.
                        startAction(new AuthAction());
                        break;

                    case SubscriberNotActive:
                        // In this branch and the toast branch, finish is not called.
                        ValidateDialog.show(getController(), null);
                        break;

                    default:
                        getController().toast().text(result.error).show();
                        break;
                }
                // The progress dialog is dismissed after every branch, including those that start
                // another step.
                progress.dismiss();
            }
        });
    }
}
