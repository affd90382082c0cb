/*
 * Transient: entering it releases the media player and switches straight to Idle; another release
 * is ignored.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class ReleasedState extends BaseState {
	@Override
	public State getState() {
		return State.Released;
	}

	@Override
	protected void onStart() {
		releaseMediaPlayer();
		switchState(new IdleState());
	}

	@Override
	public void release() {
		// Already released or will be released
	}
}
