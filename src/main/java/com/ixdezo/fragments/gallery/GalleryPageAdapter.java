/*
 * Lazy list adapter base for gallery pages. It also builds the page's list view, bound to this
 * adapter, with a thumbnail divider and top padding.
 */
package com.ixdezo.fragments.gallery;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdezo.R;
import com.ixdezo.controls.LazyAdapter;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.utilities.Inflater;

public abstract class GalleryPageAdapter extends LazyAdapter {

    protected GalleryPageAdapter() {}

    /**
     * The subclasses shown use the no-argument constructor instead and call initialize themselves
     * once their saved state is restored.
     */
    protected GalleryPageAdapter(int pageSize, int pagesLoaded) {
        super(pageSize, pagesLoaded);
    }

    /**
     * Subclasses override this, call super and then replace the divider and padding set here.
     */
    protected LazyListView createListView(ViewGroup container) {
        Resources resources = container.getResources();
        LazyListView lazyListView = Inflater.inflate(LazyListView.class, R.layout.fragment_gallery_page, container);
        lazyListView.setAdapter(this);
        ListView listView = lazyListView.getListView();
        listView.setDivider(resources.getDrawable(R.drawable.asset_thumbnail_divider));
        listView.setPadding(0, resources.getDimensionPixelOffset(R.dimen.padding0), 0, 0);
        return lazyListView;
    }
}
