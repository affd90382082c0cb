/*
 * Reports the current vod's viewing position to the server through AssetSetLastLocationTask as the
 * player state changes. Prepared reports STARTED, and Playing reports PLAYING unless the player
 * was already playing and the rate interval has not passed. Paused and Seeking report PAUSE, while
 * Completed, Released and Error send a final state and unregister. Trailer streams are never
 * reported, and a failed report finishes the activity.
 */
package com.ixdezo.views.player;

import com.ixdezo.PlayerActivity;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.player.Player;
import com.ixdezo.player.State;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.utilities.tasks.AssetSetLastLocationTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;

public class LastPositionUpdater implements Player.Callback {
	private PlayerActivity mActivity;
	private long mLastUpdateTime = 0;
	private long mUpdateRate = Configuration.self.getLastLocationRate();

	public LastPositionUpdater(PlayerActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onStateChanged(Player sender, State oldState, State newState) {
		long time = System.currentTimeMillis();
		switch (newState) {
			case Prepared:
				mLastUpdateTime = time;
				updateLastLocation(sender, LastLocationState.STARTED);
				break;
			case Playing:
				// mUpdateRate is compared with a millisecond clock difference, so a repeated
				// Playing state reports again only after that many milliseconds.
				if (mLastUpdateTime < (time - mUpdateRate) || (oldState != State.Playing)) {
					mLastUpdateTime = time;
					updateLastLocation(sender, LastLocationState.PLAYING);
				}
				break;
			case Paused:
			case Seeking:
				mLastUpdateTime = time;
				updateLastLocation(sender, LastLocationState.PAUSE);
				break;
			case Completed:
				sender.removeCallback(this);
				updateLastLocation(sender, LastLocationState.FINISH);
				break;
			case Released:
			case Error:
				sender.removeCallback(this);
				updateLastLocation(sender, LastLocationState.STOP);
				break;
		}
	}

	private void updateLastLocation(Player player, LastLocationState state) {
		if (mActivity.getPlayback().stream.getType() != StreamType.Trailer) {

			int position = player.getPosition();
			// Positions past 95% of the duration are sent as 0. With a duration of 100000, 96000
			// is sent as 0 and 95000 is sent unchanged.
			if (position > ((player.getDuration() * 95L) / 100L)) {
				position = 0;
			}

			long timeSeconds = TimeUnit.Second.from(position, TimeUnit.Millisecond);
			new AssetSetLastLocationTask(mActivity.getPlayback().vod, timeSeconds, state).addCompleteCallbacks(new TaskCallback() {
				@Override
				public void on(Task task, boolean success) {
					if (!success) {
						mActivity.finish();
					}
				}
			}).setRequired(true).start();
		}
	}
}
