/*
 * Drives one android MediaPlayer through a state machine of BaseState subclasses. Public commands
 * are posted to mHandler and run against the current state there, and MediaPlayer events reach
 * that state through Callbacks, so each state decides what it accepts. switchState wires each new
 * state to this Player and the current media player, notifies every Callback, then runs the
 * state's onStart. The class also binds the chosen SurfaceView to each media player and keeps
 * position and duration estimates.
 */
package com.ixdezo.player;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdezo.player.states.IdleState;
import com.ixdezo.player.states.ReleasedState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Player {
	public static final String TAG = Player.class.getSimpleName();

	/**
	 * Called for each transition, and for each playing tick with old and new state equal.
	 */
	public interface Callback {
		public void onStateChanged(Player player, State oldState, State newState);
	}

	/**
	 * A new instance serves each media player; every event goes to the state current when it
	 * arrives, and onInfo and onError hand that state's answer back to MediaPlayer.
	 */
	class Callbacks implements OnPreparedListener, OnSeekCompleteListener, OnInfoListener, OnBufferingUpdateListener,
			OnCompletionListener, OnErrorListener, OnVideoSizeChangedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "-> onPrepared");
			mState.handleOnPrepared();
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.d(TAG, "-> onSeekComplete");
			mState.handleOnSeekComplete();
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "-> onInfo " + what + ", " + extra);
			return mState.handleOnInfo(what, extra);
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.d(TAG, "-> onBufferingUpdate " + percent);
			// Kept as a fraction: 45 percent is stored as 0.45.
			mBuffered = percent / 100f;
			mState.handleOnBufferingUpdate(percent);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.d(TAG, "-> onCompletion");
			mState.handleOnCompletion();
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d(TAG, "-> onError " + what + ", " + extra);
			return mState.handleOnError(what, extra);
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.d(TAG, "-> onVideoSizeChanged " + width + ", " + height);
			mState.handleOnVideoSizeChanged(width, height);
		}
	}

	static class LoggingCallback implements Callback {
		@Override
		public void onStateChanged(Player player, State oldState, State newState) {
			Log.d(TAG, oldState + " -> " + newState);
		}
	}

	private BaseState mState;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;
	private float mBuffered = 0;
	/**
	 * releaseMediaPlayer leaves these in place, so a new media player can return to the last known
	 * position and show the last duration until it reports its own.
	 */
	private int mEstimatedPosition = 0;
	private int mEstimatedDuration = 0;
	/**
	 * Bound to the looper of the thread that constructs the Player; commands and the playing tick
	 * run on it.
	 */
	private Handler mHandler = new Handler();
	private Set<Callback> mCallbacks = new HashSet<Callback>();

	/**
	 * mSurfaceHolder is set only while the surface exists, so a media player made later is
	 * attached to it in createMediaPlayer.
	 */
	private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
			mSurfaceHolder = holder;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
			mSurfaceHolder = null;
		}
	};

	public Player() {
		mCallbacks.add(new LoggingCallback());
		// There is no previous state yet, so this first switch is reported as Idle to Idle.
		switchState(new IdleState());
	}

	protected MediaPlayer createMediaPlayer() {
		// Any earlier media player is detached and released first, so only one is held at a time.
		releaseMediaPlayer();
		Callbacks callbacks = new Callbacks();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(callbacks);
		mMediaPlayer.setOnSeekCompleteListener(callbacks);
		mMediaPlayer.setOnInfoListener(callbacks);
		mMediaPlayer.setOnBufferingUpdateListener(callbacks);
		mMediaPlayer.setOnCompletionListener(callbacks);
		mMediaPlayer.setOnErrorListener(callbacks);
		mMediaPlayer.setOnVideoSizeChangedListener(callbacks);
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		return mMediaPlayer;
	}

	protected void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// Listeners are cleared first so late events from the old player cannot reach the
			// current state.
			mMediaPlayer.setDisplay(null);
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setOnSeekCompleteListener(null);
			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.setOnBufferingUpdateListener(null);
			mMediaPlayer.setOnCompletionListener(null);
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnVideoSizeChangedListener(null);
			// The field is cleared at once and stop and release run on a new thread, so the caller
			// does not wait for them.
			final MediaPlayer mediaPlayer = mMediaPlayer;
			mMediaPlayer = null;
			new Thread() {
				@Override
				public void run() {
					try {
						mediaPlayer.stop();
					} catch (IllegalStateException e) {
						// Refused while idle, preparing or in error; the release below still runs.
					}
					mediaPlayer.release();
				}
			}.start();
		}
	}

	protected Handler getHandler() {
		return mHandler;
	}

	public State getState() {
		return mState.getState();
	}

	public float getBuffered() {
		return mBuffered;
	}

	public int getPosition() {
		return mState.getPosition();
	}

	public int getDuration() {
		return mState.getDuration();
	}

	public int getEstimatedPosition() {
		return mEstimatedPosition;
	}

	public void setEstimatedPosition(int estimatedPosition) {
		mEstimatedPosition = estimatedPosition;
	}

	public int getEstimatedDuration() {
		return mEstimatedDuration;
	}

	public void setEstimatedDuration(int estimatedDuration) {
		mEstimatedDuration = estimatedDuration;
	}

	public int getVideoWidth() {
		return mState.getVideoWidth();
	}

	public int getVideoHeight() {
		return mState.getVideoHeight();
	}

	/**
	 * Like the other commands, posted rather than run at once, so calls from any thread reach the
	 * state on the handler thread in order; a state that does not accept the command ignores it.
	 */
	public void play(final String url) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mState.play(url);
			}
		});
	}

	public void start() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mState.start();
			}
		});
	}

	public void pause() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mState.pause();
			}
		});
	}

	public void stop() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mState.stop();
			}
		});
	}

	public void seekTo(final int position) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mState.seekTo(position);
			}
		});
	}

	public void release() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mState.release();
			}
		});
	}

	/**
	 * Reached from BaseState.release; ReleasedState then frees the media player and moves to Idle.
	 */
	protected void triggerRelease() {
		switchState(new ReleasedState());
	}

	/**
	 * onDestroy of the old state runs first, callbacks hear of the change before onStart, and
	 * onStart may switch again: an error while playing reports Playing to Error, Error to Released
	 * and Released to Idle within one call.
	 */
	protected void switchState(BaseState state) {
		State oldState = State.Idle;
		if (mState != null) {
			mState.onDestroy();
			oldState = mState.getState();
		}

		mState = state;
		mState.mPlayer = this;
		mState.mMediaPlayer = mMediaPlayer;
		triggerCallbacks(oldState, state.getState());
		mState.onStart();
	}

	/**
	 * Passing null detaches the surface. The display is restored when the holder reports
	 * surfaceCreated, or at once for a surface that already exists.
	 */
	public void attachSurface(SurfaceView surface) {
		// The old view's holder stops reporting and the media player is detached before the new
		// view is bound.
		if (mSurfaceView != null) {
			mSurfaceView.getHolder().removeCallback(mSurfaceHolderCallback);
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
		mSurfaceView = surface;
		// Cleared so the new view's holder is used only once it reports or shows a valid surface.
		mSurfaceHolder = null;
		if (mSurfaceView != null) {
			mSurfaceView.getHolder().addCallback(mSurfaceHolderCallback);
			// A surface created before the callback was added reports no surfaceCreated of its own.
			Surface created = mSurfaceView.getHolder().getSurface();
			if (created != null && created.isValid()) {
				mSurfaceHolderCallback.surfaceCreated(mSurfaceView.getHolder());
			}
		}
	}

	public void addCallback(Callback callback) {
		mCallbacks.add(callback);
	}

	public void removeCallback(Callback callback) {
		mCallbacks.remove(callback);
	}

	protected void triggerCallbacks(State oldState, State newState) {
		if (!mCallbacks.isEmpty()) {
			// A copy is iterated so a callback may add or remove callbacks while being notified.
			for (Callback callback : new ArrayList<Callback>(mCallbacks)) {
				callback.onStateChanged(this, oldState, newState);
			}
		}
	}
}
