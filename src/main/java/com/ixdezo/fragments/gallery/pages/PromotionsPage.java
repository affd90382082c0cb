/*
 * Serializable state of a promotions tab: the content area, the ids of its loaded promotions and
 * whether loading is done. PromotionsAdapter fills these fields and rebuilds from them.
 */
package com.ixdezo.fragments.gallery.pages;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.ContentArea;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryPage;
import com.ixdezo.fragments.gallery.GalleryPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class PromotionsPage extends GalleryPage {
    public ContentArea area;
    public List<String> assets = new ArrayList<>();
    /**
     * 0 before loading. The adapter sets it to LAST_PAGE_REACHED after its single request.
     */
    public int assetsPagesLoaded = 0;

    /**
     * Resets the loaded state for the area and returns this for chaining.
     */
    public PromotionsPage set(ContentArea area) {
        this.area = area;
        this.assetsPagesLoaded = 0;
        this.assets.clear();
        return this;
    }

    @Override
    public GalleryPageAdapter newAdapter(Controller controller) {
        return new PromotionsAdapter(controller, this);
    }

    @Override
    public String getTitle() {
        return App.self().getString(R.string.gallery_promotions);
    }

    @Override
    public String getTrackingInfo() {
        return "Gallery Page - Promotions";
    }
}
