/*
 * Lays out asset thumbnails in one row of equal-width cells, each preceded by a gap, and sizes the
 * row to its tallest child plus a bottom offset. Callers fill cells with setContent by index,
 * which inflates a thumbnail the first time a slot is empty, and hide every cell with resetContent
 * before reuse. Every setter and content change calls requestLayout, so onMeasure and onLayout
 * recompute the cell width from the current column count and gap.
 */
package com.ixdezo.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.fragments.base.Controller;

public class AssetViewGroup extends ViewGroup
{
    /**
     * Divides the available width in onMeasure, so it must stay at least one or measuring divides
     * by zero.
     */
    private int mColumns = 2;
    private int mGap = 0;
    private int mBottomOffset = 0;

    //*** Constructor

        private AssetViewGroup(Context context)
        {
            super(context);

            // The default gap comes from a dimension resource, converted to whole pixels.
            mGap = context.getResources().getDimensionPixelSize(R.dimen.padding0);
            setClickable(true);
        }

    //*** Properties

        public int getColumns()
        {
            return mColumns;
        }

        /**
         * Only trims children past the new count; raising the count adds no children, since cells
         * are created lazily by setContent.
         */
        public AssetViewGroup setColumns(int columns)
        {
            mColumns = columns;

            // Remove from the end so that indices of the remaining extra children stay valid
            for (int i = getChildCount() - 1; i >= mColumns; i--) removeViewAt(i);

            requestLayout();
            return this;
        }

        public int getGap()
        {
            return mGap;
        }

        public AssetViewGroup setGap(int gap)
        {
            mGap = gap;

            requestLayout();
            return this;
        }

        public int getBottomOffset()
        {
            return mBottomOffset;
        }

        public AssetViewGroup setBottomOffset(int bottomOffset)
        {
            mBottomOffset = bottomOffset;

            requestLayout();
            return this;
        }

    //*** Internals

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;

            // Leaves one gap before each cell and one after the last; for example, width 1000, gap
            // 10 and 2 columns give (1000 - 10) / 2 - 10 = 485 px per cell.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((width - mGap) / mColumns - mGap, MeasureSpec.EXACTLY);
            // An unspecified height lets each thumbnail choose its own height, and the row takes
            // the largest.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            for (int i = 0, count = getChildCount(); i < count; i++)
            {
                View child = getChildAt(i);

                child.measure(widthMeasureSpec, heightMeasureSpec);
                height = Math.max(height, child.getMeasuredHeight());
            }

            height = height + mBottomOffset;
            setMeasuredDimension(width, height);
        }

        @Override protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            // Continuing the example, cells land at 10..495 and 505..990, leaving the last 10 px
            // as the trailing gap; all children are top-aligned.
            int x = mGap;

            for (int i = 0, count = getChildCount(); i < count; i++)
            {
                View child = getChildAt(i);

                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth() + mGap;
            }
        }

    //*** Methods

        public AssetViewGroup resetContent()
        {
            for (int i = 0, count = getChildCount(); i < count; i++)
            {
                View child = getChildAt(i);
                child.setVisibility(View.GONE);
            }

            requestLayout();
            return this;
        }

        /**
         * getChildAt returns null for an index past the last child, so indices must be filled in
         * order; addView rejects an index greater than the child count.
         */
        public AssetViewGroup setContent(int index, Controller controller, Asset asset)
        {
            // The cast assumes every existing child is an AssetThumbnail, which holds because only
            // this method adds children.
            AssetThumbnail view = (AssetThumbnail) getChildAt(index);
            if (view == null) addView(view = AssetThumbnail.inflater.inflate(this), index);

            view.initialize(controller, asset);
            view.setVisibility(View.VISIBLE);

            requestLayout();
            return this;
        }

    //*** Factory

        public static AssetViewGroup create(ViewGroup parent)
        {
            // The constructor is private, so this is the only way to build one; the group takes
            // the parent's context but is not added to the parent here.
            return new AssetViewGroup(parent.getContext());
        }
}
