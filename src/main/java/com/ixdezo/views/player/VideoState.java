/*
 * Enumerates the states of video playback, from preparing through seeking to stopping, ending or
 * failing.
 */
package com.ixdezo.views.player;

public enum VideoState {
	Preparing, Restoring, Playing, Paused, Seeking, SeekEnd, Stopped, Ended, Error
}
