/*
 * Lets a view take a dispatch hook instead of a touch listener.
 */
package com.ixdezo.utilities.gestures;

public interface GestureView {
	void setOnDispatchTouchEvent(OnDispatchTouchListener listener);
}
