/*
 * Custom seek bar that draws a nine-patch track, a buffered bar, a played bar and a thumb, all
 * scaled from position, buffered and duration in the same units. Touches map the x coordinate to a
 * position, store it and report drag start, move and stop through Callback; the owner decides what
 * to seek. Values set from outside are stored as given and only trigger a redraw.
 */
package com.ixdezo.views.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdezo.R;

public class Scrubber extends View {
	private Drawable mScrubber;
	private Drawable mPlayedImage;
	private Paint mBufferedPaint;
	private NinePatchDrawable mBackground;
	private Rect mBackgroundPaddings;
	private int mDuration;
	private int mPosition;
	private int mBuffered;
	private boolean mIsDragging;

	private Callback mCallback;

	public Scrubber(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPosition = 0;
		mBuffered = 0;
		mDuration = 0;
		mIsDragging = false;
		mBackgroundPaddings = new Rect();
		setWillNotDraw(false);

		Resources resources = context.getResources();
		mScrubber = resources.getDrawable(R.drawable.scrubber);
		mPlayedImage = resources.getDrawable(R.drawable.scrubber_played);
		mBackground = (NinePatchDrawable) resources.getDrawable(R.drawable.scrubber_bg);
		mBackground.getPadding(mBackgroundPaddings);

		mBufferedPaint = new Paint();
		mBufferedPaint.setColor(context.getResources().getColor(R.color.type_v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to the thumb image's height, whatever the parent offers; the width
		// follows the normal measure.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mScrubber.getIntrinsicHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track is one thumb width shorter and shifted right by half of it, so the thumb,
		// whose left edge sits at px, stays inside the view at both ends.
		int width = getWidth() - mScrubber.getIntrinsicWidth();
		int bgWidth = width - mBackgroundPaddings.left - mBackgroundPaddings.right;
		int bgHeight = mBackground.getIntrinsicHeight() - mBackgroundPaddings.top - mBackgroundPaddings.bottom;
		// Long math keeps width times position from overflowing an int, and max(1, ...) makes a
		// zero duration draw everything at 0. With width 380 and position 30000 of 60000, px is
		// 190.
		int px = (int)((long) width * mPosition / Math.max(1, mDuration));
		int pb = (int)((long) bgWidth * mBuffered / Math.max(1, mDuration));
		int pp = (int)((long) bgWidth * mPosition / Math.max(1, mDuration));

		canvas.save();
			canvas.translate(mScrubber.getIntrinsicWidth() / 2, (getHeight() - mBackground.getIntrinsicHeight()) / 2);
			mBackground.setBounds(0, 0, width, mBackground.getIntrinsicHeight());
			mBackground.draw(canvas);

			canvas.save();
				canvas.translate(mBackgroundPaddings.left, mBackgroundPaddings.top);
				// The buffered bar is painted first, so the played image covers its left part.
				canvas.drawRect(0, 0, pb, bgHeight, mBufferedPaint);
				mPlayedImage.setBounds(0, 0, pp, bgHeight);
				mPlayedImage.draw(canvas);
			canvas.restore();
		canvas.restore();

		canvas.save();
			canvas.translate(px, (getHeight() - mScrubber.getIntrinsicHeight()) / 2);
			mScrubber.setBounds(0, 0, mScrubber.getIntrinsicWidth(), mScrubber.getIntrinsicHeight());
			mScrubber.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		if (!isEnabled()) {
			result = super.onTouchEvent(event);
		} else {
			// Maps x over the full view width rather than the shorter track, then clamps to
			// 0..duration. On a 400-wide view with duration 60000, x 200 gives 30000, and x beyond
			// either edge is clamped.
			int position = (int)((event.getX() * mDuration) / Math.max(1, getWidth()));
			position = Math.max(position, 0);
			position = Math.min(position, mDuration);

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mIsDragging = true;
					setPosition(position);
					if (mCallback != null) {
						mCallback.onScrubberStart(this);
					}
					break;
				// A cancelled gesture ends the drag like a lift, so onScrubberStop still fires.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mIsDragging = false;
					setPosition(position);
					if (mCallback != null) {
						mCallback.onScrubberStop(this);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					setPosition(position);
					if (mCallback != null) {
						mCallback.onScrubberUpdate(this);
					}
					break;
				default:
					result = super.onTouchEvent(event);
			}
		}
		return result;
	}

	@Override
	public CharSequence getContentDescription() {
		return super.getContentDescription()
		+ ";Position:" + mPosition
		+ ";Buffered:" + mBuffered
		+ ";Duration:" + mDuration;
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public boolean isDragging() {
		return mIsDragging;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * Nothing is clamped here; onDraw scales whatever value is stored against the duration.
	 */
	public void setPosition(int position) {
		mPosition = position;
		invalidate();
	}

	public int getBuffered() {
		return mBuffered;
	}

	public void setBuffered(int buffered) {
		mBuffered = buffered;
		invalidate();
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
		invalidate();
	}

	public interface Callback {
		void onScrubberStart(Scrubber sender);

		void onScrubberUpdate(Scrubber sender);

		void onScrubberStop(Scrubber sender);
	}
}
