/*
 * Seeking state: pauses a playing media player and seeks, then on seek completion switches to its
 * target, which may be the same instance that started the seek. start and pause during the seek
 * only replace the target, so the last one wins; stop, completion and error leave at once.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class SeekingState extends BaseState {
	private BaseState mStateAfter;
	private int mSeekPosition = -1;

	public SeekingState(BaseState stateAfter, int position) {
		mStateAfter = stateAfter;
		mSeekPosition = position;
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
	public State getState() {
		return State.Seeking;
	}

	@Override
	protected void onStart() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		seekTo(mSeekPosition);
	}

	@Override
	public boolean start() {
		mStateAfter = new PlayingState();
		return true;
	}

	@Override
	public boolean pause() {
		mStateAfter = new PausedState();
		return true;
	}

	@Override
	public boolean stop() {
		switchState(new ReleasedState());
		return true;
	}

	@Override
	public boolean seekTo(int position) {
		// Values below 1 are stored as 1, so seekTo(0) leaves an estimate of 1.
		mSeekPosition = Math.max(1, position);
		mPlayer.setEstimatedPosition(mSeekPosition);
		// Playing and Paused start or pause the media player again after the seek; Prepared does
		// neither, so it is not started for Prepared.
		if (mStateAfter.getState() != State.Prepared) mMediaPlayer.start();
		mMediaPlayer.seekTo(position);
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
	protected boolean handleOnSeekComplete() {
		// The target's onStart runs again, starting or pausing playback or, for Prepared, skipping
		// its restore.
		switchState(mStateAfter);
		return true;
	}
}
