/*
 * Picks which bundled web page the web screen shows and caches its loaded HTML. Each Page pairs an
 * asset path with a title string, and set() accepts a page only when a localized copy of its file
 * exists.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.utilities.Utils;

public class WebModel extends ScreenModel {

	public enum Page {
		
		About ("html/about.html", R.string.web_title_about),
		Privacy ("html/privacy.html", R.string.web_title_privacy),
		HowToPair ("html/how-to-pair.html", R.string.web_title_howToPair);
		
		private String mPath;
		private int mTitleId;
		
		Page(String path, int titleId) {
			mPath = path;
			mTitleId = titleId;
		}
		
		public String getPath() {
			return mPath;
		}
		
		public int getTitleId() {
			return mTitleId;
		}
		
		public boolean isAvailable() {
			return Utils.isLocalizedAssetAvailable(App.self(), mPath);
		}

	}
	
	@Override
	protected ScreenFragment newFragment() {
		return new WebFragment();
	}
	
	public WebModel set(Page page) throws Exception {
	
		if (page.isAvailable()) {
			this.page = page;
		} else {
			throw new Exception();
		}
		
		return (this);
		
	}

	public CharSequence getTitle(Controller controller) {
		return App.self().getString(page.getTitleId());
	}

	@Override
	public String getTrackingInfo() {
		return "Web - " + page;
	}

	// ---
	
	public String asset = "";
	/**
	 * Default page when set() is never called.
	 */
	public Page page = Page.About;
		
}
