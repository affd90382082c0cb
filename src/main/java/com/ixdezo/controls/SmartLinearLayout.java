/*
 * Fills this layout with views from an Adapter and animates every refresh. Each child fades out
 * and slides right, staggered by position, and is then rebound and faded back in. Children beyond
 * the adapter's count stay hidden. The data observer is registered only while the view is
 * attached, either on attach or in setAdapter, and is removed on detach or when the adapter is
 * replaced.
 */
package com.ixdezo.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class SmartLinearLayout extends LinearLayout {

    /**
     * Milliseconds of start delay added per position, so later rows animate after earlier ones.
     */
    private static final int ANIMATION_DELAY = 50;

    private Adapter mAdapter;

    public SmartLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering here covers an adapter set before attach, and the immediate onChanged builds
        // the views for it.
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            mDataSetObserver.onChanged();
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

    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            updateViews();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public void setAdapter(Adapter adapter) {
        // Registers at once only if already attached, judged by getWindowToken(); otherwise
        // onAttachedToWindow does it.
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            mAdapter = adapter;
            if (mAdapter != null && getWindowToken() != null) {
                mAdapter.registerDataSetObserver(mDataSetObserver);
                mDataSetObserver.onChanged();
            }
        }
    }

    /**
     * Walks the larger of adapter count and child count. For example, with 3 items and 5 children,
     * children 0 to 2 are rebound and shown again, while 3 and 4 fade out and stay GONE.
     */
    private void updateViews() {
        int count = Math.max(mAdapter.getCount(), getChildCount());
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            // A missing child is created GONE, so hideView skips its fade-out and it goes straight
            // to binding and fade-in.
            if (v == null) {
                v = mAdapter.getView(i, v, this);
                v.setVisibility(GONE);
                addView(v, i);
            }
            hideView(v, i);
        }
    }

    private void hideView(final View v, final int position) {
        // Views that are not visible have nothing to fade out, so they are handled at once without
        // a delay. A visible view at position 4 starts fading after 200 ms.
        if (v.getVisibility() != VISIBLE) {
            recycleView(v, position);
        } else {
            v.animate().alpha(0)
                    .translationX(v.getWidth() / 10)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            recycleView(v, position);
                        }
                    })
                    .setStartDelay(position * ANIMATION_DELAY)
                    .start();
        }
    }

    private void recycleView(View v, int position) {
        // The adapter count is checked again here, so it uses the count at recycle time, not at
        // the start of the refresh.
        if (position < mAdapter.getCount()) {
            showView(v, position);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void showView(View convertView, int position) {
        // The existing child is passed as convertView, so the adapter can rebind it in place. Only
        // a null convertView needs a new child added.
        View v = mAdapter.getView(position, convertView, this);
        if (convertView == null) {
            addView(v, position);
        }
        v.setVisibility(VISIBLE);
        v.setAlpha(0);
        v.setTranslationX(-v.getWidth() / 10);
        // Clearing the listener stops the fade-out listener from running recycleView again when
        // this fade-in ends.
        v.animate().alpha(1).translationX(0).setListener(null).start();
    }
}
