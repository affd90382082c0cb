/*
 * Holds the crew screen's state: the crew shown, ids of related assets loaded so far, how many
 * pages are loaded (or the last-page marker set by CrewFragment) and the saved scroll offset.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Crew;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenModel;

import java.util.ArrayList;
import java.util.List;

public class CrewModel extends ScreenModel {

	public Crew crew;
	public List<String> assets;
	public int pagesLoaded;
	public int[] scrollPosition;

	public CrewModel() {
		this.crew = Crew.Null;
		this.assets = new ArrayList<>();
		this.pagesLoaded = 0;
	}

	/**
	 * Changing the crew empties the ids and page count, so the list loads again from page 0.
	 */
	public CrewModel set(Crew crew) {
		this.crew = crew;
		this.assets.clear();
		this.pagesLoaded = 0;
		return this;
	}

	@Override
	protected CrewFragment newFragment() {
		return new CrewFragment();
	}

	@Override
	public CharSequence getTitle(Controller controller) {
		return App.self().getString(R.string.cast_and_crew_title);
	}

	@Override
	public String getTrackingInfo() {
		return "Crew";
	}
}
