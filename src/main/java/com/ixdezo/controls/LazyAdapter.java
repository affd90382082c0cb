package com.ixdezo.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.support.AsyncTask;
import com.ixdezo.utilities.Inflater;

/**
 * This class is an adapter which implements features of dynamic content loading automatically
 * by requesting content in pages when user scrolls to the end of the list.
 *
 * When adapter's registered within a ListView, you don't need to worry about checking for data ends
 * since adapter already takes care of this by displaying Loading ProgressBar and loading more data,
 * when user scrolls to the end of the current list.
 */

public abstract class LazyAdapter extends BaseAdapter {
    /**
     * Sentinel stored in mPagesLoaded; once set, the loading row is gone and no further pages are
     * requested.
     */
    public static final int LAST_PAGE_REACHED = -1;
    
    /**
     * View types are handed out in order from 0, and the constructor takes 0 for regular items and
     * 1 for the loading row.
     */
    private int mViewTypeCounter = 0;
    private int mRegularViewType = 0;
    private int mLoadingViewType = 0;
    
    private int mPageSize = 0;
    private int mPagesLoaded = 0;
    private State mState = State.Idle;

    private PageLoadTask mPageLoadTask = new PageLoadTask();
    
    /**
     * State of the adapter indicating whether
     *
     * - list is idle and ready for a new page loading cycle
     * - list is busy, data is being loaded
     * - a page of data has been loaded
     */

    public enum State {
        Idle,
        Loading,
        Loaded,
    }
    
    /**
     * Subclasses reserve further types in their own constructors, after these two.
     */
    protected LazyAdapter() {
        mRegularViewType = generateViewType();
        mLoadingViewType = generateViewType();
    }

    /**
     * <p/>
     * Preliminary initialization for the adapter. Must be done before any calls to {@link #getCount()} are issued.
     * 
     * @param pageSize Initial page size (total number of items on a page).
     * @param pagesLoaded Number of pages already loaded.
     */
    
    protected LazyAdapter(int pageSize, int pagesLoaded) {
        this();
        initialize(pageSize, pagesLoaded);
    }
    
    protected void initialize(int pageSize, int pagesLoaded) {
        mPageSize = pageSize;
        mPagesLoaded = pagesLoaded;
        
        // Any non-zero count, including LAST_PAGE_REACHED, means data is already present, so
        // getCount won't start a load at once.
        if (mPagesLoaded != 0) {
            mState = State.Loaded;
        }
    }
    
    @Override
    public final int getCount() {
        int itemCount = getSize();

        // One extra trailing row holds the loading view until the last page is reached.
        if (mPagesLoaded != LAST_PAGE_REACHED) {
            itemCount++;
        }

        // The first getCount on an idle adapter starts loading the first page.
        if (mState == State.Idle) {
            mPageLoadTask.start();
        }
        
        return itemCount;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return isLoadingView(position) ? mLoadingViewType : getViewType(position);
    }

    @Override
    public final int getViewTypeCount() {
        return mViewTypeCounter;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Prefetches once a row near the end is shown. With a page size of 30 and 100 items, any
        // position above 90 starts the next load, and the loading row always does (page sizes
        // below 3 give no margin); start() does nothing while a load is running.
        if (position > getSize() - mPageSize / 3 || isLoadingView(position)) {
            mPageLoadTask.start();
        }

        return isLoadingView(position) ? Inflater.convert(R.layout.view_loading_item, convertView, parent)
                : getItemView(position, convertView, parent);
    }
    
    public State getState() {
        return mState;
    }
    
    public int getPageSize() {
        return mPageSize;
    }
    
    /**
     * Sets adapter into mode when no more data could be loaded by its owner.
     * This method must be called if owner is aware that the end of list is reached,
     * otherwise it'll still try to read data as soon as user scrolls to the end of
     * the list.
     */

    protected void markLastPageReached() {
        mPagesLoaded = LAST_PAGE_REACHED;
    }
    
    /**
     * Allocates a new type of view for this adapter, which is available when calling {@link #getViewType(int)}.
     * Must be reserved in constructor.
     * @return Returns unique type of the view.
     */
    
    protected int generateViewType() {
        // Must be called before the adapter is set on a list, because the list reads
        // getViewTypeCount then.
        return mViewTypeCounter++;
    }

    /**
     * Returns type of the view used by LazyAdapter, by default it returns the only available view type.
     * @param position Position of the element in the adapter.
     * @return Returns type of the view, which is later being passed to getView().
     */
    
    protected int getViewType(int position) {
        return mRegularViewType;
    }
    
    /**
     * This callback returns the real size of this adapter *not* counting the end: loading view, if displayed.
     * @return Should return number of items in this adapter, not counting the end: loading view, if displayed.
     */
    
    protected abstract int getSize();

    /**
     * This callback is invoked when the view for a regular (non-loading) list item is requested.
     * @return View created for the given list item.
     */
    
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * This callback is invoked when the spinning "Load more" view is about to appear and more data must be downloaded.
     * LazyAdapter requests more data to be downloaded. When data is ready, an application should notify
     * the given callback about that.
     */

    protected abstract void onLoad(int currentPage, AsyncCallback callback);

    private class PageLoadTask extends AsyncTask implements Runnable {

        @Override
        protected void run(AsyncCallback callback) {
            // Passes the number of pages already loaded, which is the zero-based index of the next
            // page.
            onLoad(mPagesLoaded, callback);
        }

        /**
         * Passed to start(Runnable) below. The sentinel survives if markLastPageReached was called
         * during the load, and Loaded tells observers to show the list.
         */
        @Override
        public void run() {
            if (mPagesLoaded != LAST_PAGE_REACHED) {
                mPagesLoaded++;
            }
            mState = State.Loaded;
            notifyDataSetChanged();
        }

        private void start() {
            // Prevents overlapping loads and loads past the last page.
            if (mState != State.Loading && mPagesLoaded != LAST_PAGE_REACHED) {
                mState = State.Loading;
                start(this);
            }
        }
    }
    
    private boolean isLoadingView(int position) {
        // The loading row is the position just past the real items.
        return position == getSize();
    }
}
