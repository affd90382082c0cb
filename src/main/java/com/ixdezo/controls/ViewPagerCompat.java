/*
 * Holds the adapter back from the underlying pager while the view is not attached to a window.
 * setAdapter always records the adapter but only passes it on once a window token exists; attach
 * re-applies it and detach clears it. Every adapter actually applied, null included, is reported
 * to the one OnAdapterChangedListener.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that applies its adapter only while attached to a window
 * and exposes the internal set adapter method.
 */
public class ViewPagerCompat extends ViewPager {
    
    /**
     * Last adapter given to setAdapter; kept across detach so onAttachedToWindow can restore it.
     */
    private PagerAdapter mAdapter;
    private OnAdapterChangedListener mOnAdapterChangedListener;
    
    // Interfaces
    
    public interface OnAdapterChangedListener {
        void onAdapterChanged(PagerAdapter adapter);
    }
    
    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        setAdapterInternal(mAdapter);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        
        // Clears the pager before the superclass detach; mAdapter is kept for reattachment.
        setAdapterInternal(null);
        
        super.onDetachedFromWindow();
    }
    
    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        setAdapterInternal(adapter);
    }
    
    public void setAdapterInternal(PagerAdapter adapter) {
        // Null always passes, so clearing works while detached; a non-null adapter needs a window
        // token, meaning the view is attached.
        if (adapter == null || getWindowToken() != null) {
            super.setAdapter(adapter);
            if (mOnAdapterChangedListener != null) {
                mOnAdapterChangedListener.onAdapterChanged(adapter);
            }
        }
    }
    
    public void setOnAdapterChangedListener(OnAdapterChangedListener listener) {
        mOnAdapterChangedListener = listener;
    }
    
}
