package com.ixdezo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixdezo.R;

/**
 * Lays out visible children left to right at their natural width, each centred vertically. There
 * is a divider-wide gap between them, and the divider is drawn in each gap.
 */
public class FixedHorizontalLinearLayout extends ViewGroup
{
    private int mDividerSize = 0;
    private Drawable mDivider;

    //*** Constructor

        public FixedHorizontalLinearLayout(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);

            TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.FixedHorizontalLinearLayout);

            try
            {
                // recycle() sits in finally so the array is released even if this throws.
                setDivider(attributes.getDrawable(R.styleable.FixedHorizontalLinearLayout_divider));
            }

            finally
            {
                attributes.recycle();
            }

            // A ViewGroup skips onDraw by default, and the dividers are drawn there.
            setWillNotDraw(false);
        }

    //*** Inherited

        @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Children ignore the parent's width and measure at their natural width.
            int child_spec_width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            int total_width = 0;
            int total_height = 0;

            for (int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if (view.getVisibility() != GONE)
                {
                    view.measure(child_spec_width, heightMeasureSpec);

                    total_width += view.getMeasuredWidth() + mDividerSize;
                    total_height = Math.max(total_height, view.getMeasuredHeight());
                }
            }

            // One divider is added per visible child and one is removed at the end. For example,
            // three 50 px children and a 10 px divider give 180 - 10 = 170; none give 0.
            setMeasuredDimension(Math.max(0, total_width - mDividerSize), total_height);
        }

        @Override protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            int currentX = 0;

            int height = (b - t);

            for (int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if (view.getVisibility() != GONE)
                {
                    view.layout(currentX,
                            (height - view.getMeasuredHeight()) / 2,
                            currentX + view.getMeasuredWidth(),
                            (height + view.getMeasuredHeight()) / 2);

                    // After layout, getWidth() equals the measured width set above.
                    currentX += view.getWidth() + mDividerSize;
                }
            }
        }

        @Override protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            if (mDivider != null)
            {
                int x = 0;

                // The divider placed after a visible child is drawn only once another visible
                // child follows, so none is drawn after the last one.
                for (int i = 0; i < getChildCount(); i++)
                {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE)
                    {
                        if (x > 0)
                            mDivider.draw(canvas);

                        x += child.getWidth();

                        mDivider.setBounds(x,
                                (getHeight() - mDivider.getIntrinsicHeight()) / 2,
                                x + mDividerSize,
                                (getHeight() + mDivider.getIntrinsicHeight()) / 2);

                        x += mDividerSize;
                    }
                }
            }
        }

    //*** Properties

        public void setDivider(Drawable drawable)
        {
            mDivider = drawable;
            // The gap width is fixed when the drawable is set, from its intrinsic width; a drawable
            // without one (-1, as a plain colour) leaves no gap.
            mDividerSize = mDivider != null ? Math.max(0, mDivider.getIntrinsicWidth()) : 0;
        }
}
