/*
 * Serializable state of one content-group tab: the group, paging progress, promotion rotation
 * index and the ids of everything loaded. ContentGroupAdapter reads and updates all of it.
 */
package com.ixdezo.fragments.gallery.pages;

import com.ixdezo.api.ixdeZo.types.ContentGroup;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryPage;
import com.ixdezo.fragments.gallery.GalleryPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContentGroupPage extends GalleryPage {
    public ContentGroup group;

    /**
     * Next page to fetch, or LAST_PAGE_REACHED once a short page arrives.
     */
    public int pageLoaded = 0;
    public int listItemsCount = 0;
    /**
     * Index into the promotions of the one shown in the top row.
     */
    public int promotionsCounter = 0;
    public boolean promotionsLoaded = false;

    public List<String> assets = new ArrayList<>();
    public List<String> promotions = new ArrayList<>();

    /**
     * Clears all loaded state and returns this, so it can be chained after construction.
     */
    public ContentGroupPage set(ContentGroup group) {
        this.group = group;
        this.pageLoaded = 0;
        this.listItemsCount = 0;
        this.promotionsCounter = 0;
        this.promotionsLoaded = false;
        this.assets.clear();
        this.promotions.clear();
        return this;
    }

    @Override
    public GalleryPageAdapter newAdapter(Controller controller) {
        return new ContentGroupAdapter(controller, this);
    }

    @Override
    public String getTitle() {
        // Requires set to have been called first.
        return group.getName();
    }

    @Override
    public String getTrackingInfo() {
        return "Gallery Page - Content Group";
    }
}
