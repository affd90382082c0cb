/*
 * Draws a thin horizontal progress bar: one color fills from the left edge up to the progress
 * fraction of the padded width, and another color fills the rest. Progress is clamped to 0..1, and
 * each change triggers a redraw.
 */
package com.ixdezo.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixdezo.R;

public class AssetProgress extends View {

	// =========================================================================
	// Fields
	// =========================================================================

	private static final int HEIGHT = 3;
	
	private float mProgress = 0;
	
	private Paint mForePaint = new Paint();
	private Paint mBackPaint = new Paint();
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public AssetProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		
		Resources resources = context.getResources();
		mForePaint.setColor(resources.getColor(R.color.type_a));
		mBackPaint.setColor(resources.getColor(R.color.type_x));
	}

	// =========================================================================
	// Override
	// =========================================================================
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metricsDisplay = getResources().getDisplayMetrics();
		// The height is 3 density-independent pixels converted to pixels, plus vertical padding;
		// at density 2.0 with no padding, for example, it measures 6 px tall. The width asks for
		// 0, so resolveSize yields the parent's exact width, or 0 under an AT_MOST or UNSPECIFIED
		// spec.
		int height = (int)(HEIGHT * metricsDisplay.density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(
				resolveSize(0, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At zero nothing is drawn, not even the background track.
		if (mProgress > 0) {
			final int paddingTop = getPaddingTop();
			final int paddingLeft = getPaddingLeft();
			final int paddingRight = getPaddingRight();
			final int paddingBottom = getPaddingBottom();
			final int width = getWidth() - paddingLeft - paddingRight;
			final int height = getHeight() - paddingTop - paddingBottom; 
			// centerPoint is the split point in pixels. For example, progress 0.25 over a padded
			// width of 200 gives 50, so the fore paint covers 50 px and the back paint the
			// remaining 150.
			final float centerPoint = mProgress * width;
			canvas.drawRect(paddingLeft + centerPoint, paddingTop, paddingLeft + width, paddingTop + height, mBackPaint);
			canvas.drawRect(paddingLeft, paddingTop, paddingLeft + centerPoint, paddingTop + height, mForePaint);
		}
	}
	
	// =========================================================================
	// Public
	// =========================================================================

	public void setProgress(float progress) {
		// Clamped so that values outside 0..1 draw as a full or empty bar; 1.3 gives a full bar
		// and -0.2 draws nothing.
		mProgress = Math.min(1.f, Math.max(0.f, progress));
		invalidate();
	}
	
}
