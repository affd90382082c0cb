/*
 * Holds the cast and crew screen's state: the asset to show and the list's saved scroll offset,
 * which the fragment writes on view destruction and restores after loading. It also creates the
 * fragment.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class CastAndCrewModel extends ScreenModel {

	public AssetRef asset;
	public int[] scrollPosition;

	public CastAndCrewModel set(AssetRef asset) {
		this.asset = asset;
		return this;
	}

	@Override
	protected ScreenFragment newFragment() {
		return new CastAndCrewFragment();
	}

	@Override
	public CharSequence getTitle(Controller controller) {
		return App.self().getString(R.string.cast_and_crew_title);
	}

	@Override
	public String getTrackingInfo() {
		return "Cast And Crew";
	}
}
