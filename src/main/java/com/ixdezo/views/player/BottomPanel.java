/*
 * Playback control strip for the player screen: resume and pause buttons, a push-to-TV button, a
 * seek Scrubber and a position/duration label. It listens to the shared Player from the activity's
 * Playback for state changes, and to its own Scrubber for drag events. Each of these ends in the
 * private update(), which redraws the buttons, label and scrubber from the player's current
 * values. initialize() must run after inflation and before any click or scrubber event, because
 * every handler reaches the player through mActivity.
 */
package com.ixdezo.views.player;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.player.Player;
import com.ixdezo.player.State;
import com.ixdezo.utilities.SpannableStringBuilder;
import com.ixdezo.utilities.TimeUnit;

public class BottomPanel extends LinearLayout implements Scrubber.Callback, Player.Callback {
	private PlayerActivity mActivity;
	private View mResume;
	private View mPause;
	private View mPushToTv;
	private Scrubber mScrubber;
	private TextView mTime;

	private View.OnClickListener mResumeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mActivity.getPlayback().player.start();
			Analytics.self.addClick(mActivity, ClickEvent.Resume);
		}
	};
	private View.OnClickListener mPauseOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mActivity.getPlayback().player.pause();
			Analytics.self.addClick(mActivity, ClickEvent.Pause);
		}
	};
	private View.OnClickListener mPushToTvOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Sets result code 1 for the calling activity and then closes the player; the click is
			// recorded after finish() has been requested.
			mActivity.setResult(1);
			mActivity.finish();
			Analytics.self.addClick(mActivity, ClickEvent.Push2Tv);
		}
	};

	public BottomPanel(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mResume = findViewById(R.id.resume);
		mResume.setOnClickListener(mResumeOnClickListener);
		mPause = findViewById(R.id.pause);
		mPause.setOnClickListener(mPauseOnClickListener);
		mPushToTv = findViewById(R.id.push2tv);
		mPushToTv.setOnClickListener(mPushToTvOnClickListener);
		mScrubber = (Scrubber) findViewById(R.id.scrubber);
		mScrubber.setCallback(this);
		mTime = (TextView) findViewById(R.id.time);
	}

	public void initialize(PlayerActivity activity) {
		mActivity = activity;
		mActivity.getPlayback().player.addCallback(this);
	}

	public void update(PlayerView.State state) {
		mPushToTv.setVisibility(state == PlayerView.State.Video ? VISIBLE : GONE);
		// During an ad the scrubber takes touches only when the ad is skippable; in the loading
		// and video states it is always enabled.
		mScrubber.setEnabled(state != PlayerView.State.Ad || mActivity.getPlayback().ad.isSkippable());
	}

	/**
	 * Only player state changes and the three scrubber events in this class call this, so nothing
	 * here moves the label or the scrubber during steady playback.
	 */
	private void update() {
		final Player player = mActivity.getPlayback().player;
		if (player.getState() == State.Playing) {
			mResume.setVisibility(GONE);
			mPause.setVisibility(VISIBLE);
		} else {
			mResume.setVisibility(VISIBLE);
			mPause.setVisibility(GONE);
		}

		final long position = player.getPosition();
		final long duration = player.getDuration();
		mTime.setText(formatTime(position, duration));
		mScrubber.setPosition((int) position);
		// getBuffered() is multiplied by the duration so the scrubber, which draws buffered
		// against duration, gets a value in the same units as the position.
		mScrubber.setBuffered((int) (player.getBuffered() * duration));
		mScrubber.setDuration((int) duration);
	}

	private SpannableStringBuilder formatTime(long position, long duration) {
		final long positionS = TimeUnit.Second.from(position, TimeUnit.Millisecond) % 60;
		final long positionM = TimeUnit.Minute.from(position, TimeUnit.Millisecond) % 60;
		final long positionH = TimeUnit.Hour.from(position, TimeUnit.Millisecond);
		final long durationS = TimeUnit.Second.from(duration, TimeUnit.Millisecond) % 60;
		final long durationM = TimeUnit.Minute.from(duration, TimeUnit.Millisecond) % 60;
		final long durationH = TimeUnit.Hour.from(duration, TimeUnit.Millisecond);

		String format;
		// Both halves share one format, so if either value reaches an hour, both show an hour
		// field.
		if (positionH > 0 || durationH > 0) {
			// The arguments are passed as seconds, minutes, hours, so explicit indexes reorder
			// them. Hours 1, minutes 2 and seconds 5 give 1:02:05; with no hours, 2 and 5 give
			// 02:05.
			format = "%3$d:%2$02d:%1$02d";
		} else {
			format = "%2$02d:%1$02d";
		}

		final SpannableStringBuilder builder = new SpannableStringBuilder();
		// Only the position half gets the white span; the separator and the duration keep the
		// TextView's own color.
		builder.append(String.format(format, positionS, positionM, positionH), new ForegroundColorSpan(Color.WHITE));
		builder.append(" / ");
		builder.append(String.format(format, durationS, durationM, durationH));
		return builder;
	}

	@Override
	public void onScrubberStart(Scrubber scrubber) {
		// Playback stays paused while the user drags; onScrubberStop restarts it.
		mActivity.getPlayback().player.pause();
		update();
	}

	@Override
	public void onScrubberUpdate(Scrubber scrubber) {
		mActivity.getPlayback().player.seekTo(scrubber.getPosition());
		update();
	}

	@Override
	public void onScrubberStop(Scrubber scrubber) {
		mActivity.getPlayback().player.seekTo(scrubber.getPosition());
		// Playback restarts after every drag, even when the player was paused before the drag
		// began.
		mActivity.getPlayback().player.start();
		update();
	}

	@Override
	public void onStateChanged(Player sender, State oldState, State newState) {
		update();
	}
}
