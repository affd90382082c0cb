/*
 * Only supplies its State constant; all other behaviour comes from BaseState.
 */
package com.ixdezo.player.states;

import com.ixdezo.player.BaseState;
import com.ixdezo.player.State;

/**
 * Reached when the media ends. The media player is kept until release(), which goes on through
 * Released to Idle; position and duration keep their last estimates.
 */
public class CompletedState extends BaseState {
	@Override
	public State getState() {
		return State.Completed;
	}
}
