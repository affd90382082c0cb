/*
 * Detects horizontal fling gestures on a view and passes them to registered callbacks. register
 * keeps one Listener per view, stored in the view's tag, and hooks it in through the GestureView
 * dispatch hook or as the view's touch listener. The listener feeds each touch event to a
 * GestureDetector, and its onFling sorts a fling into a swipe that trigger sends to every matching
 * record.
 */
package com.ixdezo.utilities.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public enum Gesture {
	SwipeToLeft, SwipeToRight;

	public interface Callback {
		void onGesture(Gesture gesture);
	}

	/**
	 * The first call for a view replaces any tag that is not a Listener; later calls reuse the
	 * stored listener and only append a record.
	 */
	public static void register(View view, Gesture gesture, Callback callback) {
		Listener listener;
		if (view.getTag() instanceof Listener) {
			listener = (Listener)view.getTag();
		} else {
			listener = new Listener(view);
			view.setTag(listener);
			if (view instanceof GestureView)
				((GestureView)view).setOnDispatchTouchEvent(listener);
			else
				view.setOnTouchListener(listener);
		}
		listener.register(gesture, callback);
	}

	static class Listener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, OnDispatchTouchListener {
		private GestureDetector mGestureDetector;
		private List<Record> mRecords = new ArrayList<>();

		private Listener(View view) {
			mGestureDetector = new GestureDetector(view.getContext(), this);
		}

		public void register(Gesture gesture, Callback callback) {
			Record record = new Record();
			record.gesture = gesture;
			record.callback = callback;
			mRecords.add(record);
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
			// The view still gets its own onTouchEvent, and returning true consumes the event.
			view.onTouchEvent(event);
			return true;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			float diffX = Math.abs(event1.getX() - event2.getX());
			float diffY = Math.abs(event1.getY() - event2.getY());
			// Only flings that move more across than down count; for example, velocityX -350 gives
			// SwipeToLeft, and 150 in either direction gives nothing.
			if (diffX > diffY) {
				if (velocityX < -FLING_MIN_SPEED) {
					return trigger(SwipeToLeft);
				} else if (velocityX > FLING_MIN_SPEED) {
					return trigger(SwipeToRight);
				}
			}
			return false;
		}

		private boolean trigger(Gesture gesture) {
			boolean found = false;
			// Every record for the gesture is called, duplicates included; false means nobody was
			// registered.
			for (Record record : mRecords) {
				if (record.gesture == gesture) {
					found = true;
					record.callback.onGesture(gesture);
				}
			}
			return found;
		}
	}

	static class Record {
		public Gesture gesture;
		public Callback callback;
	}

	private static final int FLING_MIN_SPEED = 200;
}
