/*
 * Gets an asset by id and type, first from the shared asset pool, then from the API. The asset it
 * ends with is exposed through HasAsset, so later tasks can read it.
 */
package com.ixdezo.utilities.tasks;

import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.utilities.tasks.base.RequestTask;
import com.ixdezo.utilities.tasks.inputs.HasAsset;

public class AssetGetTask extends RequestTask implements HasAsset, ApiCallbackT<Asset> {
	public AssetGetTask(AssetRef assetRef, boolean forced) {
		super();
		mForced = forced;
		mId = assetRef.getId();
		mType = assetRef.getType();
	}

	public AssetGetTask(String id, AssetType type, boolean forced) {
		super();
		mForced = forced;
		mId = id;
		mType = type;
	}

	@Override
	public Asset getAsset() {
		return mAsset;
	}

	@Override
	protected void onStart() {
		// Only a cached asset that is present and valid is reused; forcing always fetches anew.
		final Asset cachedAsset = Asset.pool.get(mId);
		if (!mForced && cachedAsset != null && cachedAsset.isValid()) {
			mAsset = cachedAsset;
			finish(true);
			return;
		}

		// type is passed along with the id, and the reply arrives in on().
		Asset.fetch(mId, mType, this);
	}

	@Override
	public void on(ResultT<Asset> result) {
		// The asset is stored before finish, so getAsset already returns the fetched asset to
		// whatever finish notifies.
		mAsset = result.object;
		finish(result);
	}

	private Asset mAsset = Asset.Null;
	private String mId;
	private AssetType mType;
	private boolean mForced;
}
