/*
 * Adds nothing to TextView. Its one constructor takes layout attributes, so it is created only by
 * inflating a layout.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text button with an icon (a compound drawable given in the layout); the screens set it
 * selected or enabled, and the icon and text follow those states.
 */
public class IconText extends android.widget.TextView {

    public IconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
