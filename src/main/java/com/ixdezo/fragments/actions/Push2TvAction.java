/*
 * Runs GetDeviceAction as an inner action, so the push happens in handleActionResult once device
 * selection ends. It pushes to whichever device Discovery then reports as active. A progress
 * dialog stays up until the device API answers. The action finishes on that answer whatever its
 * success flag, so the caller learns only that the push ended.
 */
package com.ixdezo.fragments.actions;

import com.ixdezo.api.discovery.Api;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;
import com.ixdezo.utilities.TimeUnit;

/**
 * Pushes a VOD to the active device, starting at mTimeOffset (milliseconds, as the pages pass it;
 * the box API takes seconds), once GetDeviceAction has run.
 */
public class Push2TvAction extends Action {

    private Vod mVod;
    private long mTimeOffset;

    public Push2TvAction(final Vod vod, final long timeOffset) {
        mVod = vod;
        mTimeOffset = timeOffset;
    }

    @Override
    public ActionType getType() {
        return ActionType.Push2Tv;
    }

    @Override
    protected void onStart() {
        startAction(new GetDeviceAction());
    }

    @Override
    protected void handleActionResult(final Action action) {
        // With a null active device this method returns without pushing and without calling
        // finish.
        final Device device = Discovery.self.getActiveDevice();
        if (null != device) {
            final Progress progress = Progress.show(getController());
            // The offset is converted from milliseconds to seconds, e.g. 90000 becomes 90.
            device.getApi().push2tv(mVod, TimeUnit.Second.from(mTimeOffset, TimeUnit.Millisecond), new Api.Callback() {
                @Override
                public void onApiResult(final Device device, final boolean success) {
                    // Finishes with the default result code 0 for both success and failure.
                    Push2TvAction.this.finish(Push2TvAction.this.getController());
                    progress.dismiss();
                }
            });
        }
    }

}
