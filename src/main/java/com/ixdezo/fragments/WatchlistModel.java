/*
 * Gives the watchlist screen its title, menu entry, icon and tracking tag, and marks it as needing
 * sign-in. Also holds the state WatchlistFragment keeps when its view is recreated: loaded asset
 * ids, selection flags and scroll position.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

import java.util.Collections;
import java.util.List;

/**
 * Watchlist screen data.
 */
public class WatchlistModel extends ScreenModel {
	
	@Override
	protected ScreenFragment newFragment() {
		return new WatchlistFragment();
	}

	@Override
	public CharSequence getTitle(Controller controller) {
		return App.self().getString(R.string.watchlist_title);
	}
	
	@Override
	public MenuView.Id getMenuId() {
		return MenuView.Id.Watchlist;
	}

	@Override
	public int getIcon() {
		return R.drawable.menu_watchlist;
	}

	@Override
	public boolean isAuthRequired() {
		return true;
	}

	@Override
	public String getTrackingInfo() {
		return "Watchlist";
	}

	// ---

	public boolean isReady = false;
	public List<String> assets = Collections.emptyList();
	/**
	 * Null outside selection mode; while set, it is as long as assets.
	 */
	public boolean[] selectedAssets;
	public int scrollIndex = 0;
	public int scrollOffset = 0;

}
