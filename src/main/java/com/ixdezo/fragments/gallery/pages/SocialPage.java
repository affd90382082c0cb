/*
 * Gallery page for social records: it keeps the loaded records and a page counter as public
 * fields, and passes itself to the SocialAdapter it creates, so the adapter is bound to this page.
 */
package com.ixdezo.fragments.gallery.pages;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryPage;
import com.ixdezo.fragments.gallery.GalleryPageAdapter;

import java.util.Collections;
import java.util.List;

public class SocialPage extends GalleryPage
{
	/**
	 * Starts as an immutable empty list, so it has to be replaced rather than added to.
	 */
	public List<SocialRecord> records = Collections.emptyList();
	public int pagesLoaded = 0;

	@Override
	public GalleryPageAdapter newAdapter(Controller controller)
	{
		return new SocialAdapter(controller, this);
	}

	@Override
	public String getTitle()
	{
		return App.self().getString(R.string.gallery_social);
	}

	@Override
	public String getTrackingInfo()
	{
		return "Gallery Page - Social";
	}
}
