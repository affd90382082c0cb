/*
 * Reported to callbacks, then handed straight to Released, which releases the media player.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

public class ErrorState extends BaseState {
	@Override
	public State getState() {
		return State.Error;
	}

	@Override
	protected void onStart() {
		switchState(new ReleasedState());
	}
}
