/*
 * Toggles the like state of one asset through its social info. Login is checked by profile type,
 * and the user is asked to authenticate first unless it is LoggedIn. Authentication runs as an
 * inner AuthAction, whose completion calls handleActionResult to retry the toggle. A reply of Ok
 * finishes, a permission error restarts authentication, an inactive subscriber sees the validation
 * dialog, and other statuses show their error as a toast.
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

public class ToggleLikeAction extends Action {

    private Asset mAsset;

    public ToggleLikeAction(final Asset asset) {
        mAsset = asset;
    }

    @Override
    public ActionType getType() {
        return ActionType.ToggleLike;
    }

    @Override
    protected void onStart() {
        final Profile profile = Profile.active();
        // Any profile type other than LoggedIn goes through authentication first.
        if (profile.getType() != Profile.Type.LoggedIn) {
            startAction(new AuthAction());
        } else {
            toggleLike();
        }
    }

    @Override
    protected void handleActionResult(final Action action) {
        // Reached when the inner AuthAction finishes; the toggle is retried whatever its result
        // code.
        toggleLike();
    }

    public Asset getAsset() {
        return mAsset;
    }

    private void toggleLike() {
        final Progress progress = Progress.show(getController());
        mAsset.getSocialInfo().toggleLike(new ApiCallback() {
            @Override
            public void on(final Result result) {
                switch (result.status) {
                    case Ok:
                        finish(getController());
                        break;

                    case InsufficientPermissions:
                        // Authentication starts again as an inner action, and its completion loops
                        // back to another toggle attempt.
                        startAction(new AuthAction());
                        break;

                    case SubscriberNotActive:
                        // Neither this branch nor the toast branch calls finish.
                        ValidateDialog.show(getController(), null);
                        break;

                    default:
                        getController().toast().text(result.error).show();
                        break;
                }
                // Dismissed after every status, so the dialog never outlives the reply.
                progress.dismiss();
            }
        });
    }
}
