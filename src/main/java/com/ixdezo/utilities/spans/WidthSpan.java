/*
 * Fixes the span's layout width to a pixel dimension read once in the constructor, while draw
 * paints the covered characters unchanged from the span's start.
 */
package com.ixdezo.utilities.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Makes the text it covers (a space) exactly as wide as a dimension resource.
 */
public class WidthSpan extends ReplacementSpan {
	public WidthSpan(Context context, int widthId) {
		// getDimensionPixelSize turns the dimension into a whole number of pixels for this
		// device's density.
		mWidth = context.getResources().getDimensionPixelSize(widthId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// Ignores the paint and the text, so the width stays the same at any font size.
		return mWidth;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		canvas.drawText(text, start, end, x, y, paint);
	}

	private final int mWidth;
}
