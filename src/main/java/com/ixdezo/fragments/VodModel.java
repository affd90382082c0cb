/*
 * Holds the state of one VOD asset's detail screen and creates the fragment that shows it. The
 * title depends on the asset's type: movies and TV episodes get localized gallery titles.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;

import java.util.List;

/**
 * VOD screen data.
 */
public class VodModel extends AssetModel {

	@Override
	protected ScreenFragment newFragment() {
		return new VodFragment();
	}

	public String getTitle(Controller controller) {

		String title;

		switch (asset.getType()) {

		case Movie:
			title = App.self().getString(R.string.gallery_title_movies);
			break;
		case TvEpisode:
			title = App.self().getString(R.string.gallery_title_tv_shows);
			break;
		default:
			// Any other type falls back to the enum constant's toString(), which is not localized.
			title = asset.getType().toString();
			break;

		}

		return title;

	}

	public String getTrackingInfo() {
		return "Vod";
	}

	// ---

	public int seasonNumber = -1;
	public boolean updated = false;
	public boolean plotCollapsed = true;
	public List<String> similar = null;
	public int[] scrollPosition;

}
