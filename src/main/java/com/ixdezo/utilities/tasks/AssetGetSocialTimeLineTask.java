/*
 * Loads the social timeline records of a video asset. The asset comes directly or from an earlier
 * task, read when this task starts. The request is skipped when the records are already valid,
 * unless forced, and the API response completes the task.
 */
package com.ixdezo.utilities.tasks;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.utilities.tasks.base.RequestTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.inputs.HasAsset;

public class AssetGetSocialTimeLineTask extends RequestTask implements HasAsset, ApiCallback {
	public AssetGetSocialTimeLineTask(Asset asset, boolean forced) {
		super();
		mAsset = asset;
		mForced = forced;
	}

	public <T extends Task & HasAsset> AssetGetSocialTimeLineTask(T task, boolean forced) {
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

		// The asset is treated as a Vod for the timeline lookup.
		final Vod vod = Vod.cast(mAsset);
		// Valid records end the task successfully without a request; forcing always asks the API
		// again.
		if (!mForced && vod.getSocialRecords().isValid())
			finish(true);
		else
			vod.updateSocialTimeLine(this);
	}

	@Override
	public void on(Result result) {
		finish(result);
	}

	private HasAsset mAssetInput;
	private Asset mAsset = Asset.Null;
	private boolean mForced;
}
