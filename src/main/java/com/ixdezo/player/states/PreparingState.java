/*
 * Preparing state: entering it creates a new media player, sets the URL and starts asynchronous
 * preparation, and onPrepared moves to Prepared. Any exception while setting up moves to Error,
 * which releases the player again.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class PreparingState extends BaseState {
	private String mUrl;

	public PreparingState(String url) {
		mUrl = url;
	}

	@Override
	public State getState() {
		return State.Preparing;
	}

	@Override
	protected void onStart() {
		try {
			createMediaPlayer();
			// mMediaPlayer is already the new player, as createMediaPlayer updates this state's
			// copy.
			mMediaPlayer.setDataSource(mUrl);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			switchState(new ErrorState());
		}
	}

	@Override
	public boolean stop() {
		switchState(new ReleasedState());
		return true;
	}

	@Override
	protected boolean handleOnPrepared() {
		switchState(new PreparedState());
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
