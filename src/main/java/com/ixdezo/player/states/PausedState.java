/*
 * Paused state: entering it pauses the media player; start, stop and seekTo lead to Playing,
 * Released and Seeking, completion and error to CompletedState and Error. Position and duration
 * store positive media player readings as the Player's estimates and return the estimate, so a
 * zero reading gives the last known value.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class PausedState extends BaseState {
	@Override
	public State getState() {
		return State.Paused;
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
		mMediaPlayer.pause();
	}

	@Override
	public boolean start() {
		switchState(new PlayingState());
		return true;
	}

	@Override
	public boolean stop() {
		switchState(new ReleasedState());
		return true;
	}

	@Override
	public boolean seekTo(int position) {
		// Passing itself as the target means onStart runs again after the seek and pauses the
		// media player that the seek started.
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
}
