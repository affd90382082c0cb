/*
 * Playing state: entering it starts the media player and a once-a-second tick that refreshes the
 * position and duration estimates and notifies callbacks with Playing as both old and new state;
 * onDestroy cancels the tick on any exit. pause, stop and seekTo lead to Paused, Released and
 * Seeking.
 */
package com.ixdezo.player.states;

import android.os.SystemClock;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class PlayingState extends BaseState implements Runnable {
	private long mStartTime;

	@Override
	public State getState() {
		return State.Playing;
	}

	@Override
	public int getPosition() {
		int position = mMediaPlayer.getCurrentPosition();
		if (position > 0) {
			mPlayer.setEstimatedPosition(position);
		}
		return super.getPosition();
	}

	@Override
	public int getDuration() {
		int duration = mMediaPlayer.getDuration();
		if (duration > 0) {
			mPlayer.setEstimatedDuration(duration);
		}
		return super.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	protected void onStart() {
		mMediaPlayer.start();
		mStartTime = SystemClock.uptimeMillis();
		// First tick at once; run schedules the rest.
		run();
	}

	@Override
	protected void onDestroy() {
		getHandler().removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public boolean pause() {
		switchState(new PausedState());
		return true;
	}

	@Override
	public boolean stop() {
		switchState(new ReleasedState());
		return true;
	}

	@Override
	public boolean seekTo(int position) {
		switchState(new SeekingState(this, position));
		return true;
	}

	@Override
	protected boolean handleOnCompletion() {
		switchState(new CompletedState());
		return false;
	}

	@Override
	protected boolean handleOnError(int what, int extra) {
		switchState(new ErrorState());
		return false;
	}

	@Override
	public void run() {
		getPosition();
		getDuration();
		// Times advance from the start time rather than from now, so ticks stay a second apart
		// without drift: started at 5000, they fall at 6000, 7000 and so on.
		getHandler().postAtTime(this, mStartTime += 1000);
		triggerCallbacks();
	}
}
