/*
 * Shows one VOD's social activity screen: thumbnail, title, play button, like/check-in/watchlist
 * toggles, and a list whose first row adds a comment and whose other rows are social records.
 * Loading builds an asset task with social timeline and social tasks attached, and onLoadFinished
 * binds the views and adapter once it ends. The adapter reads records from mVod each time
 * notifyDataSetChanged runs. While the fragment is started, a handler runnable refreshes the
 * timeline about once a minute, timing itself from the model's lastUpdateTime so the schedule
 * survives view recreation. Completed toggle actions re-sync the buttons, and a player result of 1
 * pushes playback to TV.
 */
package com.ixdezo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdezo.App;
import com.ixdezo.PlayerActivity;
import com.ixdezo.R;
import com.ixdezo.actions.Action;
import com.ixdezo.actions.ActionType;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;
import com.ixdezo.controls.IconText;
import com.ixdezo.controls.ImageView;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.actions.Push2TvAction;
import com.ixdezo.fragments.actions.ToggleCheckInAction;
import com.ixdezo.fragments.actions.ToggleLikeAction;
import com.ixdezo.fragments.actions.ToggleWatchlistAction;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.utilities.TimeUnit;
import com.ixdezo.utilities.gestures.Gesture;
import com.ixdezo.utilities.tasks.AssetGetSocialTask;
import com.ixdezo.utilities.tasks.AssetGetSocialTimeLineTask;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;
import com.ixdezo.views.ActivityItemView;
import com.ixdezo.views.AddCommentItemView;

import java.util.Collections;
import java.util.List;

public class VodActivityFragment extends ScreenFragment<VodActivityModel> implements Action.Callback, Gesture.Callback {
    /**
     * One minute in milliseconds, the gap between social timeline refreshes.
     */
    private static final long REFRESH_INTERVAL = 60 * 1000;

    static class Controls {
        public ImageView image;
        public TextView title;
        public IconText like;
        public IconText checkIn;
        public IconText watchlist;
        public View play;
        public ListView list;
    }

    /**
     * Starts as Vod.Null so bindings and the adapter can call into it before any load has
     * finished.
     */
    private Vod mVod = Vod.Null;
    private Controls mControls;
    private Handler mHandler = new Handler();
    private Adapter mAdapter = new Adapter();
    private View.OnClickListener mPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Analytics.self.addClick(mModel, ClickEvent.PlayVideo);
            // Request code 1; onActivityResult checks only the result code, not this request code.
            startActivityForResult(PlayerActivity.newIntent(mController, mVod, StreamType.Video), 1);
        }
    };

    /**
     * Row 0 is always the add-comment item; after it comes either one empty placeholder row or one
     * row per social record.
     */
    private class Adapter extends BaseAdapter {
        private final int mPadding = App.self().getResources().getDimensionPixelSize(R.dimen.padding2);
        private final int mHalfPadding = mPadding / 2;
        private List<SocialRecord> mSocialRecords = Collections.emptyList();

        @Override
        public int getCount() {
            final int count = mSocialRecords.size();
            // With 0 records this gives 2 rows (add-comment plus placeholder); with 3 records it
            // gives 4 rows.
            return count > 0 ? count + 1 : 2;
        }

        @Override
        public SocialRecord getItem(int position) {
            // Subtracts 1 because row 0 is the add-comment item, so position 1 maps to record 0;
            // returns null while there are no records.
            return mSocialRecords.isEmpty() ? null : mSocialRecords.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // first row is the add-comment item, the rest are activity records
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;

            if (getItemViewType(position) == 0) {
                view = AddCommentItemView.inflater.convert(convertView, parent)
                        .update(mController, mVod);
            } else if (mSocialRecords.isEmpty()) {
                view = Inflater.inflate(R.layout.view_vod_activity_empty_item, parent);
            } else {
                view = ActivityItemView.inflater.convert(convertView, parent)
                        .update(mController, getItem(position));
            }

            // Applied to every row type, so all rows get the same spacing whatever their layout
            // sets.
            view.setPadding(mPadding, mHalfPadding, mPadding, mHalfPadding);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            final SocialRecords records = mVod.getSocialRecords();

            // Replaces the shown list only when the Vod reports valid records; otherwise the
            // previous list stays and the view is still refreshed.
            if (records.isValid()) {
                mSocialRecords = records;
            }

            super.notifyDataSetChanged();
        }
    }

    /**
     * Self-rescheduling: if 20 s have passed since lastUpdateTime, it reposts itself for 40 s
     * later without fetching; once 60 s or more have passed, it stamps now, schedules the next
     * run, then requests the timeline.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            final long now = System.currentTimeMillis();
            final long difference = now - mModel.lastUpdateTime;

            if (difference < REFRESH_INTERVAL) {
                mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL - difference);
            } else {
                // Stamped before the request, so a failed or slow request still waits a full
                // interval before the next attempt.
                mModel.lastUpdateTime = now;
                mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);

                mVod.updateSocialTimeLine(new ApiCallback() {
                    @Override
                    public void on(Result result) {
                        if (result.success()) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_vod_activity, container, false);

        // Controls are rebuilt with each view and cleared in onDestroyView, which is why later
        // code checks mControls for null.
        mControls = new Controls();
        mControls.image = (ImageView) root.findViewById(R.id.image);
        mControls.title = (TextView) root.findViewById(R.id.title);
        mControls.list = (ListView) root.findViewById(R.id.list);
        mControls.like = (IconText) root.findViewById(R.id.like);
        mControls.checkIn = (IconText) root.findViewById(R.id.checkin);
        mControls.watchlist = (IconText) root.findViewById(R.id.watchlist);
        mControls.play = root.findViewById(R.id.play);
        mControls.play.setOnClickListener(mPlayOnClickListener);

        // A right swipe calls onGesture, which pops the back stack.
        Gesture.register(root, Gesture.SwipeToRight, this);

        return root;
    }

    @Override
    public void onDestroyView() {
        if (mControls != null) {
            // Kept in the model so onLoadFinished can restore the list position after the view is
            // recreated.
            mModel.scrollPosition = ScrollPosition.save(mControls.list);
            mControls = null;
        }

        super.onDestroyView();
    }

    @Override
    protected void onLoadStarted(final AsyncCallback callback) {
        // The hash is compared with the one stored at the last load, so the timeline task's flag
        // is true only when the active profile's hash has changed.
        final String userHash = Profile.active().generateHash();
        final AssetGetTask assetGetTask = new AssetGetTask(mModel.asset, false);

        // These tasks are only constructed with assetGetTask here; only assetGetTask is started
        // below.
        new AssetGetSocialTimeLineTask(assetGetTask, !userHash.equals(mModel.userHash));
        new AssetGetSocialTask(assetGetTask, false);

        // startAsync must come before start so the matching endAsync in the completion callback is
        // always paired.
        callback.startAsync();
        assetGetTask.addCompleteCallbacks(new TaskCallback() {
            @Override
            public void on(Task task, boolean succeed) {
                // Runs whether or not the task succeeded; mVod is replaced and the stored hash
                // updated in both cases.
                mVod = Vod.cast(assetGetTask.getAsset());
                mModel.userHash = userHash;
                callback.endAsync();
            }
        }).start();
    }

    @Override
    protected void onLoadFinished() {
        // The view may already be destroyed when loading ends, so binding is skipped then.
        if (mControls != null) {
            mControls.image.loadImageAsync(mVod, ImageType.Thumbnail);
            mControls.play.setVisibility(mVod.hasVideo(DeviceType.Mobile) ? View.VISIBLE : View.GONE);
            mControls.title.setText(mVod.getName());
            mControls.list.setAdapter(mAdapter);

            updateButtons();

            // Pulls the loaded records into the adapter; this needs the adapter already set on the
            // list so the rows render.
            mAdapter.notifyDataSetChanged();

            // Restored after the data is in place, so the saved position points into a filled
            // list.
            ScrollPosition.restore(mModel.scrollPosition, mControls.list);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs at once, fetching only if a minute has passed since the last stamp; otherwise it
        // just schedules itself.
        mRefreshRunnable.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending refresh so no timeline requests run while stopped.
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onGesture(Gesture gesture) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // The Vod's last location is in seconds and is converted to milliseconds for the push
            // action.
            final long time = TimeUnit.Millisecond.from(mVod.getLastLocation(), TimeUnit.Second);

            startAction(new Push2TvAction(mVod, time));
        }
    }

    @Override
    public void onActionComplete(com.ixdezo.fragments.base.Action action) {
        // Each of the three toggle actions only needs the buttons re-synced; other action types
        // are ignored.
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
        }
    }

    @Override
    public void onActionComplete(Controller controller, Action action) {
        // After a social sign-in the timeline is reloaded so records reflect the signed-in user.
        if (action.getType() == ActionType.SocialSignIn) {
            update();
        }
    }

    /**
     * Fetches the social timeline behind a progress dialog; the dialog is dismissed whether or not
     * the request succeeds.
     */
    public void update() {
        final Progress progress = Progress.show(mController);

        mVod.updateSocialTimeLine(new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.success()) {
                    mAdapter.notifyDataSetChanged();
                }
                progress.dismiss();
            }
        });
    }

    private void updateButtons() {
        // Called from action callbacks that can arrive after the view is gone.
        if (mControls == null) return;
        mControls.like.setSelected(mVod.getSocialInfo().isLiked());
        // Listeners are rebuilt on each call so every action is bound to the current mVod.
        mControls.like.setOnClickListener(new ToggleLikeAction(mVod).newOnClickListener(this));
        // Once checked in, the button stays selected but disabled, so the action cannot be
        // triggered again here.
        mControls.checkIn.setEnabled(!mVod.getSocialInfo().isCheckedIn());
        mControls.checkIn.setSelected(mVod.getSocialInfo().isCheckedIn());
        mControls.checkIn.setOnClickListener(new ToggleCheckInAction(mVod).newOnClickListener(this));
        mControls.watchlist.setSelected(mVod.isInWatchlist());
        mControls.watchlist.setOnClickListener(new ToggleWatchlistAction(mVod).newOnClickListener(this));
    }
}
