/*
 * Only the two-argument constructor exists, so instances come from layout inflation rather than
 * from code.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text field, used from layouts; PhoneEditText builds on it.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
