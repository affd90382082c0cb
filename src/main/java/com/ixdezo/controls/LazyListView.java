/*
 * Switches between an inner ListView and a loading view according to the state of an attached
 * LazyAdapter, fading between them. The list shows once the adapter reports Loaded, and the
 * loading view shows otherwise. A DataSetObserver re-checks the state on every adapter change. It
 * is registered only while the view is attached to a window, and setAdapter moves it from the old
 * adapter to the new one.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.ixdezo.R;
import com.ixdezo.utilities.Inflater;

/**
 * This view wraps a ListView and adds an additional functionality. It takes
 * new LazyAdapter, and implements an automated logic of showing loading view when new data
 * is requested and displaying new data once it's ready.
 */

public class LazyListView extends ViewAnimator {
    private View mLoadingView;
    private ListView mListView;
    private LazyAdapter mAdapter;
    /**
     * Both callbacks only re-check the adapter state; an invalidation is handled like a change.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateControls();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    
    public LazyListView(Context context, AttributeSet attr) {
        super(context, attr);
        
        // The list is built from this view's own attributes, so list attributes given in XML apply
        // to it.
        mListView = new ListView(context, attr);
        // Replaces the id copied from those attributes, so the list does not share this view's id.
        mListView.setId(0);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mListView);

        mLoadingView = Inflater.inflate(R.layout.view_loading, this, true);

        TypedArray styledAttributes = context.obtainStyledAttributes(attr, R.styleable.LazyListView);
        // Bottom padding for the loading view comes from loadingPaddingBottom, defaulting to 0.
        mLoadingView.setPadding(0, 0, 0, styledAttributes.getDimensionPixelSize(R.styleable.LazyListView_loadingPaddingBottom, 0));
        styledAttributes.recycle();
        
        // These fades play whenever showView switches the displayed child.
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }
    
    @Override
    protected void onAttachedToWindow() {
        // The observer is tied to the window lifetime, so a detached view stops receiving adapter
        // updates.
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        super.onDetachedFromWindow();
    }
    
    public ListView getListView() {
        return mListView;
    }

    public LazyAdapter getAdapter() {
        return mAdapter;
    }
    
    public void setAdapter(LazyAdapter adapter) {
        // The list always receives the adapter, but observer handling runs only when the adapter
        // actually changes. Without a window token, registration waits for onAttachedToWindow, and
        // updateControls picks the right child at once.
        mListView.setAdapter(adapter);
        
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                if (getWindowToken() != null) {
                    mAdapter.registerDataSetObserver(mDataSetObserver);
                }
                updateControls();
            }
        }
    }
    
    public int getScrollIndex() {
        return mListView.getFirstVisiblePosition();
    }
    
    public int getScrollOffset() {
        // Pixel top of the first visible row, or 0 when no row exists; together with
        // getScrollIndex it can be passed to scrollToPosition to restore the spot.
        View firstItemView = mListView.getChildAt(0);
        return firstItemView != null ? firstItemView.getTop() : 0;
    }
    
    public void scrollToPosition(int position, int offset) {
        mListView.setSelectionFromTop(position, offset);
    }
    
    private void updateControls() {
        if (mAdapter != null) {
            // Only Loaded shows the list; Idle and Loading show the loading view.
            showView(mAdapter.getState() == LazyAdapter.State.Loaded ? mListView : mLoadingView);
        }
    }
    
    private void showView(View view) {
        // Skips setDisplayedChild when the view is already shown, so no fade plays.
        if (view != getCurrentView()) {
            setDisplayedChild(indexOfChild(view));
        }
    }
}
