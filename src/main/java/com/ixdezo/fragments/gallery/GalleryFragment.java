/*
 * Shows a gallery screen as a swipeable pager whose tabs are the pages built by its GalleryModel.
 * On load it asks the model to resolve its pages, and when loading finishes the pager adapter
 * snapshots the model's page list and refreshes. Each pager item is a lazy list view made by that
 * page's GalleryPageAdapter. Adapters are cached per page, so loaded rows survive swiping away.
 * Scroll position is written into the page when its view is destroyed and read back when the view
 * is rebuilt.
 */
package com.ixdezo.fragments.gallery;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.base.ScreenFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFragment extends ScreenFragment<GalleryModel> {
    private ViewPager mViewPager;
    private Adapter mAdapter = new Adapter();
    /**
     * One adapter per page, created on first display and reused afterwards, so a page's loaded
     * data outlives its list views.
     */
    private Map<GalleryPage, GalleryPageAdapter> mPageAdapters = new HashMap<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, container, false);
        root.setContentDescription(mModel.getTrackingInfo());
        mViewPager = (ViewPager) root.findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the destroyed hierarchy. The pager adapter and the page adapters
        // are kept for the next view.
        mViewPager = null;
        super.onDestroyView();
    }

    @Override
    protected void onLoadStarted(AsyncCallback callback) {
        // Pages that are already resolved, for example when the view is rebuilt, are reused
        // instead of fetched again. In that case the callback is left untouched.
        if (mModel.pages.isEmpty()) {
            mModel.resolve(callback);
        }
    }

    @Override
    protected void onLoadFinished() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private class Adapter extends PagerAdapter {
        /**
         * Snapshot of the model's pages, refreshed only in notifyDataSetChanged, so the count seen
         * by the pager changes together with the notification.
         */
        private List<GalleryPage> mPages = Collections.emptyList();

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The list view itself is the key object returned from instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GalleryPage page = mPages.get(position);
            GalleryPageAdapter adapter = mPageAdapters.get(page);
            if (adapter == null)
                mPageAdapters.put(page, adapter = page.newAdapter(mController));
            LazyListView lazyListView = adapter.createListView(container);
            // Restores the position saved by destroyItem. A page shown for the first time starts
            // at 0, 0.
            lazyListView.scrollToPosition(page.scrollIndex, page.scrollOffset);
            // The tag lets destroyItem find the page that owns this view.
            lazyListView.setTag(page);
            container.addView(lazyListView);
            return lazyListView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LazyListView lazyListView = (LazyListView) object;
            GalleryPage page = (GalleryPage) lazyListView.getTag();
            // Saved on the page so that instantiateItem can restore it when this page comes back
            // into range.
            page.scrollIndex = lazyListView.getScrollIndex();
            page.scrollOffset = lazyListView.getScrollOffset();
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPages.get(position).getTitle();
        }

        @Override
        public void notifyDataSetChanged() {
            mPages = new ArrayList<>(mModel.pages);
            super.notifyDataSetChanged();
        }
    }
}
