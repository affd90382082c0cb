/*
 * Loads the last playback location of a video asset for a logged-in profile. The asset comes
 * directly or from an earlier task when this one starts. The request is skipped when the location
 * is already known, unless forced, and the API response finishes the task.
 */
package com.ixdezo.utilities.tasks;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.utilities.tasks.base.RequestTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.inputs.HasAsset;

public class AssetGetLastLocationTask extends RequestTask implements HasAsset, ApiCallback {
	public AssetGetLastLocationTask(Asset asset, boolean forced) {
		super();
		mAsset = asset;
		mForced = forced;
	}

	public <T extends Task & HasAsset> AssetGetLastLocationTask(T task, boolean forced) {
		super(task);
		mForced = forced;
		mAssetInput = task;
	}

	@Override
	public Asset getAsset() {
		return mAsset;
	}

	@Override
	protected void onStart() {
		if (mAssetInput != null)
			mAsset = mAssetInput.getAsset();

		// The asset is handled as a Vod through Vod.cast.
		final Vod vod = Vod.cast(mAsset);
		// With no logged-in profile the task still finishes successfully. A location of zero or
		// more counts as loaded, and only a negative one, or forcing, sends the request.
		if (!Profile.active().isLoggedIn() || (!mForced && vod.getLastLocation() >= 0))
			finish(true);
		else
			vod.updateLastLocation(this);
	}

	@Override
	public void on(Result result) {
		finish(result);
	}

	private HasAsset mAssetInput;
	private Asset mAsset = Asset.Null;
	private boolean mForced;
}
