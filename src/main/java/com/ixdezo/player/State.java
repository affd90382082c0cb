/*
 * States reported by Player.getState and to state-change callbacks.
 */
package com.ixdezo.player;

public enum State {
	Idle,
	Preparing,
	Prepared,
	Playing,
	Paused,
	Released,
	Seeking,
	Completed,
	Error,
}
