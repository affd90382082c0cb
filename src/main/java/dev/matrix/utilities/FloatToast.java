package dev.matrix.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Toast;

/*
Shows toasts from any thread on the main looper, optionally placed near the top of the screen
 */
public class FloatToast implements Handler.Callback
{
	private static final int MSG_SHOW = 1;
	private static final int TOP_OFFSET_FALLBACK = 160;

	private Context mContext;
	private Handler mHandler;
	private Toast mToast;
	private int mOriginalGravity;
	private int mOriginalOffsetX;
	private int mOriginalOffsetY;
	private int mTopOffset;

	public FloatToast(Context context)
	{
		mContext = context;
		// All toast work runs in handleMessage on the main looper, so callers never touch the
		// Toast directly.
		mHandler = new Handler(Looper.getMainLooper(), this);

		TypedValue typedValue = new TypedValue();
		// Top offset is 2.5 action bar heights, e.g. 56dp at density 2 is 112px, giving 280px;
		// without the attribute it is 160dp, 320px at density 2.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
			mTopOffset = (int) (typedValue.getDimension(context.getResources().getDisplayMetrics()) * 2.5f);
		else
			mTopOffset = (int) (TOP_OFFSET_FALLBACK * context.getResources().getDisplayMetrics().density);
	}

	public class Builder
	{
		/**
		 * A negative value means unset, and getDuration() then uses LENGTH_LONG.
		 */
		int mDuration = -1;
		boolean mTop = false;
		CharSequence mMessage = "";

		/**
		 * Set the message to show via a string resource
		 * @param resId resource id
		 * @return Builder
		 */
		public Builder text(int resId)
		{
			mMessage = mContext.getString(resId);
			return this;
		}

		/**
		 * Set the message to show
		 * @param text message
		 * @return Builder
		 */
		public Builder text(CharSequence text)
		{
			mMessage = text;
			return this;
		}

		/**
		 * Set the duration time to show message
		 * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
		 * @return Builder
		 */
		public Builder duration(int duration)
		{
			mDuration = duration;
			return this;
		}

		/**
		 * Show the message near the top of the screen
		 * @param top false by default
		 * @return Builder
		 */
		public Builder top(boolean top)
		{
			mTop = top;
			return this;
		}

		/**
		 * Asynchronously builds and shows the message
		 */
		public void show()
		{
			// The builder itself is the payload, so changes made before the message is handled are
			// what get shown.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW, this));
		}

		CharSequence getMessage()
		{
			return mMessage != null ? mMessage : "";
		}

		int getDuration()
		{
			return mDuration >= 0 ? mDuration : Toast.LENGTH_LONG;
		}
	}

	public Builder build()
	{
		return new Builder();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		if (msg.what == MSG_SHOW)
		{
			Builder builder = (Builder) msg.obj;
			// Null or empty messages are dropped but still reported as handled.
			if (builder.getMessage().length() == 0)
				return true;

			// One toast is reused, so a new message replaces the visible one instead of queueing
			// behind it.
			if (mToast != null)
			{
				mToast.setText(builder.getMessage());
				mToast.setDuration(builder.getDuration());
			}
			else
			{
				mToast = Toast.makeText(mContext, builder.getMessage(), builder.getDuration());
				// Default placement is captured once so later non-top messages can undo a top
				// placement.
				mOriginalGravity = mToast.getGravity();
				mOriginalOffsetX = mToast.getXOffset();
				mOriginalOffsetY = mToast.getYOffset();
			}

			if (builder.mTop)
				mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, mTopOffset);
			else
				mToast.setGravity(mOriginalGravity, mOriginalOffsetX, mOriginalOffsetY);
			mToast.show();
			return true;
		}
		return false;
	}
}
