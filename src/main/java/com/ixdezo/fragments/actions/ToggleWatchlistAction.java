/*
 * Toggles whether a VOD is on the user's watchlist, calling the VOD itself rather than its social
 * info. Authentication runs first as an inner AuthAction when the profile is not logged in, and
 * its completion retries the toggle. Ok finishes the action, a permission error starts
 * authentication again, and any other status shows its error as a toast.
 */
package com.ixdezo.fragments.actions;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;

public class ToggleWatchlistAction extends Action {

    private Vod mAsset;

    public ToggleWatchlistAction(final Vod asset) {
        mAsset = asset;
    }

    @Override
    public ActionType getType() {
        return ActionType.ToggleWatchlist;
    }

    @Override
    protected void onStart() {
        if (Profile.active().isLoggedIn()) {
            // Logged-in users skip authentication and toggle at once.
            toggleWatchlist();
        } else {
            startAction(new AuthAction());
        }
    }

    @Override
    protected void handleActionResult(final Action action) {
        // Runs after the inner AuthAction finishes and retries the toggle regardless of its result
        // code.
        toggleWatchlist();
    }

    public Vod getAsset() {
        return mAsset;
    }

    private void toggleWatchlist() {
        final Progress progress = Progress.show(getController());
        // This handler has no SubscriberNotActive branch, so that status falls to the toast.
        mAsset.toggleWatchlist(new ApiCallback() {
            @Override
            public void on(final Result result) {
                switch (result.status) {
                    case Ok:
                        finish(getController());
                        break;

                    case InsufficientPermissions:
                        startAction(new AuthAction());
                        break;

                    default:
                        getController().toast().text(result.error).show();
                        break;
                }
                // The progress dialog closes after every status.
                progress.dismiss();
            }
        });
    }
}
