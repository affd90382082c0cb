/*
 * LinearLayout that offers each dispatched touch event to a gesture listener before its normal
 * dispatch.
 */
package com.ixdezo.utilities.gestures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GestureLinearLayout extends LinearLayout implements GestureView {
	public GestureLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnDispatchTouchEvent(OnDispatchTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the listener reports the event as handled, super.dispatchTouchEvent is skipped, so
		// child views never receive it.
		return (mListener != null && mListener.dispatchTouchEvent(event)) || super.dispatchTouchEvent(event);
	}

	private OnDispatchTouchListener mListener;
}
