package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class PreparedState extends BaseState {
	private boolean mRestored;

	@Override
	public State getState() {
		return State.Prepared;
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	/**
	 * A positive position estimate left from earlier playback is restored by seeking before start,
	 * on the first entry only: a seek returns to this same instance.
	 */
	@Override
	protected void onStart() {
		int position = mRestored ? 0 : mPlayer.getEstimatedPosition();
		mRestored = true;
		if (position > 0) {
			seekTo(position);
		}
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
		// After the seek completes, Seeking returns to this same instance.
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
