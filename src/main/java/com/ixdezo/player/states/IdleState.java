/*
 * Resting state without a media player; play moves to Preparing with the URL and release is
 * ignored.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class IdleState extends BaseState {
	@Override
	public State getState() {
		return State.Idle;
	}

	@Override
	public boolean play(String url) {
		switchState(new PreparingState(url));
		return true;
	}

	@Override
	public void release() {
		// No release needed
	}
}
