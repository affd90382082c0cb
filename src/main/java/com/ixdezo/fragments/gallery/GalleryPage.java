/*
 * Base for one pager page: subclasses supply its title and the adapter for its list, and the
 * scroll fields keep the list position while its view is not shown.
 */
package com.ixdezo.fragments.gallery;

import com.ixdezo.api.ixdeZo.analytics.Trackable;
import com.ixdezo.fragments.base.Controller;

import java.io.Serializable;

public abstract class GalleryPage implements Serializable, Trackable {
    public int scrollIndex = 0;
    public int scrollOffset = 0;

    public abstract GalleryPageAdapter newAdapter(Controller controller);

    public abstract String getTitle();
}
