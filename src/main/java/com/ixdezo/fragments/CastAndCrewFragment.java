/*
 * Shows an asset's cast and crew list with thumbnail, title, play button and social toggles.
 * onLoadStarted fetches the asset, and for an episode also the parent show. onLoadFinished then
 * fills the views. mVod drives the header, buttons and push-to-TV item, while mAsset (the episode
 * itself or its show) supplies the crew list. Actions started from buttons and the menu report
 * back through onActionComplete, which refreshes buttons or re-enables the push item.
 */
package com.ixdezo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.types.Crew;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.controls.IconText;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.actions.Push2TvAction;
import com.ixdezo.fragments.actions.ToggleCheckInAction;
import com.ixdezo.fragments.actions.ToggleLikeAction;
import com.ixdezo.fragments.actions.ToggleWatchlistAction;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.utilities.gestures.Gesture;
import com.ixdezo.utilities.tasks.AssetGetSocialTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;
import com.ixdezo.views.CrewItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastAndCrewFragment extends ScreenFragment<CastAndCrewModel> implements View.OnClickListener, Gesture.Callback {

	/**
	 * Null between onDestroyView and the next onCreateContentView, so code that can run after
	 * loading checks it first.
	 */
	private CastAndCrewFragment.Controls mControls;
	private MenuItem mPushToTvMenu;
	/**
	 * Null objects let the menu, buttons and adapter call methods on these before loading ends.
	 */
	private Vod mVod = Vod.Null;
	private Asset mAsset = Asset.Null;
	private Adapter mAdapter = new Adapter();

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_cast_and_crew, container, false);
		mControls = new CastAndCrewFragment.Controls();
		mControls.image = (ImageView) root.findViewById(R.id.image);
		mControls.title = (TextView) root.findViewById(R.id.title);
		mControls.list = (ListView) root.findViewById(R.id.list);
		mControls.like = (IconText) root.findViewById(R.id.like);
		mControls.checkIn = (IconText) root.findViewById(R.id.checkin);
		mControls.watchlist = (IconText) root.findViewById(R.id.watchlist);
		mControls.play = root.findViewById(R.id.play);
		mControls.play.setOnClickListener(this);
		Gesture.register(root, Gesture.SwipeToRight, this);
		return root;
	}

	@Override
	public void onDestroyView() {
		if (mControls != null) {
			// The scroll offset goes into the model before the views are dropped and is restored
			// in onLoadFinished.
			mModel.scrollPosition = ScrollPosition.save(mControls.list);
			mControls = null;
		}
		super.onDestroyView();
	}

	@Override
	protected void onLoadStarted(final AsyncCallback callback) {
		// Each path through the callbacks below ends with a matching endAsync.
		callback.startAsync();
		final AssetGetTask assetGetTask = new AssetGetTask(mModel.asset, false);
		new AssetGetSocialTask(assetGetTask, false);
		assetGetTask.addCompleteCallbacks(new TaskCallback() {
			@Override
			public void on(Task task, boolean success) {
				// Both fields start as the loaded asset; for anything but a valid episode loading
				// ends here and the crew comes from the asset itself.
				mAsset = mVod = Vod.cast(assetGetTask.getAsset());
				final TvEpisode episode = TvEpisode.cast(mVod);
				if (!episode.isValid()) {
					callback.endAsync();
					return;
				}
				final AssetGetTask getTvShowTask = new AssetGetTask(episode.getTvShowId(), AssetType.TvShow, true);
				getTvShowTask
						.addCompleteCallbacks(new TaskCallback() {
							@Override
							public void on(Task task, boolean success) {
								// For an episode the list shows the parent show's crew, while mVod
								// stays the episode.
								mAsset = TvShow.cast(getTvShowTask.getAsset());
								callback.endAsync();
							}
						})
						.start();
			}
		}).start();
	}

	@Override
	protected void onLoadFinished() {
		if (mControls != null) {
			mControls.image.loadImageAsync(mVod, ImageType.Thumbnail);
			// The play button is hidden when the asset has no mobile video.
			mControls.play.setVisibility(!mVod.hasVideo(DeviceType.Mobile) ? View.GONE : View.VISIBLE);
			mControls.title.setText(mVod.getName());
			// Notifying the adapter makes it copy the crew from mAsset, so this is where the list
			// gets its rows.
			mControls.list.setAdapter(mAdapter);
			ScrollPosition.restore(mModel.scrollPosition, mControls.list);

			// Also called from onCreateOptionsMenu, because either the menu or the loaded data may
			// be ready first.
			updateActionBar();
			updateButtons();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.push2tv, menu);
		mPushToTvMenu = menu.findItem(R.id.push2tv);
		updateActionBar();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.push2tv) {
			// Stays disabled until onActionComplete sees the Push2Tv action finish, so one push
			// can't be started twice.
			item.setEnabled(false);
			startAction(new Push2TvAction(mVod, 0));
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Only the result code is checked in onActivityResult, not this request code.
		startActivityForResult(PlayerActivity.newIntent(mController, mVod, StreamType.Video), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the player returns code 1, the last location in seconds is converted to
		// milliseconds for the push, e.g. 95 s becomes 95000 ms.
		if (resultCode == 1) {
			long millis = TimeUnit.Millisecond.from(mVod.getLastLocation(), TimeUnit.Second);
			startAction(new Push2TvAction(mVod, millis));
		}
	}

	@Override
	public void onGesture(Gesture gesture) {
		// A right swipe leaves the screen like back navigation.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onActionComplete(Action action) {
		// Every toggle only refreshes the buttons; a finished push enables the push item again.
		switch (action.getType()) {
			case ToggleLike:
				updateButtons();
				break;
			case ToggleCheckIn:
				updateButtons();
				break;
			case ToggleWatchlist:
				updateButtons();
				break;
			case Push2Tv:
				if (mPushToTvMenu != null) mPushToTvMenu.setEnabled(true);
				break;
		}
	}

	private void updateActionBar() {
		if (mPushToTvMenu != null) {
			// The push item is shown only for a valid, purchased asset.
			mPushToTvMenu.setVisible(mVod.isValid() && mVod.isPurchased());
		}
	}

	/**
	 * Listeners are rebuilt on each refresh so each action wraps the current mVod; check-in is
	 * disabled once checked in, so it can't be undone here.
	 */
	private void updateButtons() {
		if (mControls == null) return;
		mControls.like.setSelected(mVod.getSocialInfo().isLiked());
		mControls.like.setOnClickListener(new ToggleLikeAction(mVod).newOnClickListener(this));
		mControls.checkIn.setEnabled(!mVod.getSocialInfo().isCheckedIn());
		mControls.checkIn.setSelected(mVod.getSocialInfo().isCheckedIn());
		mControls.checkIn.setOnClickListener(new ToggleCheckInAction(mVod).newOnClickListener(this));
		mControls.watchlist.setSelected(mVod.isInWatchlist());
		mControls.watchlist.setOnClickListener(new ToggleWatchlistAction(mVod).newOnClickListener(this));
	}

	static class Controls {

		public IconText checkIn;
		public ImageView image;
		public IconText like;
		public ListView list;
		public View play;
		public TextView title;
		public IconText watchlist;
	}

	private class Adapter extends BaseAdapter {

		/**
		 * Empty until the first notify, so the list shows no rows before loading.
		 */
		private List<Crew> mItems = Collections.emptyList();

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Crew getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CrewItemView cell = CrewItemView.inflater.convert(convertView, parent);
			return cell.update(mController, getItem(position));
		}

		/**
		 * Each notify rebuilds the rows from the current mAsset into a new list owned by the
		 * adapter.
		 */
		@Override
		public void notifyDataSetChanged() {
			mItems = new ArrayList<>(mAsset.getCombinedCrews());
			super.notifyDataSetChanged();
		}
	}
}
