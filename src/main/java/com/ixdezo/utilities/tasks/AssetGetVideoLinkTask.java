/*
 * Loads the video stream link of a video asset. The asset comes directly or from an earlier task
 * when this one starts. The request is skipped when a valid video stream already exists, unless
 * forced, and the API response finishes the task.
 */
package com.ixdezo.utilities.tasks;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.utilities.tasks.base.RequestTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.inputs.HasAsset;

public class AssetGetVideoLinkTask extends RequestTask implements HasAsset, ApiCallback {
	public AssetGetVideoLinkTask(Asset asset, boolean forced) {
		super();
		mAsset = asset;
		mForced = forced;
	}

	public <T extends Task & HasAsset> AssetGetVideoLinkTask(T task, boolean forced) {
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

		final Vod vod = Vod.cast(mAsset);
		// The check asks for the Video stream type with StreamFormat.Unknown; a valid stream ends
		// the task successfully, and otherwise updateVideoLink runs with this task as callback.
		if (!mForced && vod.getStreams().get(StreamType.Video, StreamFormat.Unknown).isValid())
			finish(true);
		else
			vod.updateVideoLink(this);
	}

	@Override
	public void on(Result result) {
		finish(result);
	}

	private HasAsset mAssetInput;
	private Asset mAsset = Asset.Null;
	private boolean mForced;
}
