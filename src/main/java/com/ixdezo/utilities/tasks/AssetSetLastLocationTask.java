/*
 * Sends a playback location and its state for a video asset to the API, and finishes with the
 * API's result. getAsset returns the Vod itself, so later tasks can take this asset.
 */
package com.ixdezo.utilities.tasks;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;
import com.ixdezo.utilities.tasks.base.RequestTask;
import com.ixdezo.utilities.tasks.inputs.HasAsset;

public class AssetSetLastLocationTask extends RequestTask implements HasAsset, ApiCallback {
	public AssetSetLastLocationTask(Vod vod, long location, LastLocationState state) {
		super();
		mVod = vod;
		mLocation = location;
		mState = state;
	}

	@Override
	public Vod getAsset() {
		return mVod;
	}

	@Override
	protected void onStart() {
		// Every start sends the request, with no cached-value check and no forced flag.
		mVod.setLastLocation(mLocation, mState, this);
	}

	@Override
	public void on(Result result) {
		finish(result);
	}

	private Vod mVod;
	private long mLocation;
	private LastLocationState mState;
}
