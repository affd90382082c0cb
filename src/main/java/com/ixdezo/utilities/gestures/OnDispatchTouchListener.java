/*
 * Callback that sees a touch event while the view dispatches it.
 */
package com.ixdezo.utilities.gestures;

import android.view.MotionEvent;

public interface OnDispatchTouchListener {
	boolean dispatchTouchEvent(MotionEvent event);
}
