/*
 * Text span that colors characters from a ColorStateList, so the color follows the drawable state
 * of the paint.
 */
package com.ixdezo.utilities.spans;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class ColorListSpan extends CharacterStyle {
	public ColorListSpan(Context context, int colorListId) {
		this(context.getResources().getColorStateList(colorListId));
	}

	public ColorListSpan(ColorStateList textColor) {
		mTextColor = textColor;
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		// The state colour is looked up from textPaint.drawableState, falling back to 0 when no
		// state matches; a null list leaves the paint unchanged.
		if (mTextColor != null)
			textPaint.setColor(mTextColor.getColorForState(textPaint.drawableState, 0));
	}

	private final ColorStateList mTextColor;
}
