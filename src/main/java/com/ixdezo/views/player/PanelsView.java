package com.ixdezo.views.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Overlay that fades out after VISIBLE_TIME ms without a touch. It is its own fade-out Runnable.
 */
public class PanelsView extends FrameLayout implements Runnable
{
	private final static int VISIBLE_TIME = 5000;
	public PanelsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getVisibility() == VISIBLE) {
			// A touch on faded panels only fades them back in (restarting the hide timer) and is
			// consumed, so it cannot press an invisible control.
			if (getAlpha() == 0f) {
				animate().alpha(1f).start();
				reschedule();
				return true;
			}
			reschedule();
		} else {
			setVisibility(VISIBLE);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void run() {
		animate().alpha(0f).start();
	}

	@Override
	public void setVisibility(int visibility) {
		// Becoming visible restarts the hide timer. Alpha is left unchanged here.
		if (visibility == VISIBLE) {
			reschedule();
		}
		super.setVisibility(visibility);
	}

	private void reschedule() {
		removeCallbacks(this);
		postDelayed(this, VISIBLE_TIME);
	}
}
