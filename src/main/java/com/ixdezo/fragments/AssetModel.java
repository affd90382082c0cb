/*
 * Base model for screens that show an asset reference. getInfoModel picks TvShowModel for TV shows
 * and VodModel for any other asset, pointing it at a reference to that asset.
 */
package com.ixdezo.fragments;

import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.fragments.base.ScreenModel;

public abstract class AssetModel extends ScreenModel {

	public AssetRef asset;

	public AssetModel set(AssetRef asset) {
		this.asset = asset;
		return this;
	}

	public static AssetModel getInfoModel(Asset asset) {
		AssetModel result = (asset instanceof TvShow) ? new TvShowModel() : new VodModel();
		return result.set(new AssetRef(asset));
	}
}
