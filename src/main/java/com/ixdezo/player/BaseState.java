/*
 * Base for the player's states: each subclass handles commands and MediaPlayer events for one
 * State and moves on by calling switchState. By default commands and event handlers do nothing and
 * return false, position and duration come from the Player's stored estimates, and video size is
 * zero.
 */
package com.ixdezo.player;

import android.media.MediaPlayer;
import android.os.Handler;

public abstract class BaseState {
	/**
	 * Filled in by Player.switchState before onStart; mMediaPlayer is null while no media player
	 * exists.
	 */
	protected Player mPlayer;
	protected MediaPlayer mMediaPlayer;

	public abstract State getState();

	public int getPosition() {
		return mPlayer.getEstimatedPosition();
	}

	public int getDuration() {
		return mPlayer.getEstimatedDuration();
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	protected void onStart() {
	}

	protected void onDestroy() {
	}

	/**
	 * Only this state's copy is updated; states entered later take the new player from Player.
	 */
	public void createMediaPlayer() {
		mMediaPlayer = mPlayer.createMediaPlayer();
	}

	public void releaseMediaPlayer() {
		mPlayer.releaseMediaPlayer();
	}

	protected void switchState(BaseState state) {
		mPlayer.switchState(state);
	}

	/**
	 * Same state as old and new, for progress notices without a transition.
	 */
	protected void triggerCallbacks() {
		mPlayer.triggerCallbacks(getState(), getState());
	}

	public Handler getHandler() {
		return mPlayer.getHandler();
	}

	public boolean play(String url) {
		return false;
	}

	public boolean start() {
		return false;
	}

	public boolean pause() {
		return false;
	}

	public boolean stop() {
		return false;
	}

	public boolean seekTo(int position) {
		return false;
	}

	public void release() {
		mPlayer.triggerRelease();
	}

	protected boolean handleOnPrepared() {
		return false;
	}

	protected boolean handleOnBufferingUpdate(int percent) {
		return false;
	}

	protected boolean handleOnCompletion() {
		return false;
	}

	protected boolean handleOnError(int what, int extra) {
		return false;
	}

	protected boolean handleOnInfo(int what, int extra) {
		return false;
	}

	protected boolean handleOnSeekComplete() {
		return false;
	}

	protected boolean handleOnVideoSizeChanged(int width, int height) {
		return false;
	}

}
