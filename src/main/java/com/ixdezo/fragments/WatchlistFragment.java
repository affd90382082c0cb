/*
 * Shows the watchlist as a grid of asset thumbnails, and lets the user select several of them
 * through a contextual action mode and remove them. Asset ids live in WatchlistModel so they
 * outlive the view: onCreate rebuilds mAssets from those ids, and onLoadStarted fetches the list
 * only while the model is not ready. onLoadFinished refreshes the adapter and restores the scroll
 * position that onDestroyView saved. A long click sizes model.selectedAssets to the list and
 * starts selection mode, in which the adapter turns clicks into toggles. Delete removes the chosen
 * assets on the server, then from both the object list and the id list.
 */
package com.ixdezo.fragments;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.views.AssetThumbnail;

import dev.matrix.pool.Pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "UnusedParameters"})
public class WatchlistFragment extends ScreenFragment<WatchlistModel> {
	
	// Starts as an empty list, so the adapter reports zero items until onCreate or the watchlist
	// callback replaces it.
	private List<Asset> mAssets = Collections.emptyList();
	private Adapter mAdapter = new Adapter();
	private GridView mGridView;
	private ActionMode mActionMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

        // Rebuilds the asset objects from the ids kept in the model, so a recreated fragment whose
        // model is already ready can show its list without fetching again.
        mAssets = Assets.from(mModel.assets, mAssets);
		// The observer switches between the grid and the empty view whenever the adapter reports a
		// change.
		mAdapter.registerDataSetObserver(mDataSetObserver);

	}
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_watchlist, container, false);

		mGridView = (GridView) view.findViewById(R.id.grid);
		mGridView.setAdapter(mAdapter);

		return (view);
		
	}

	@Override
	public void onDestroyView() {

        // Guarded because the view may already be gone; onLoadFinished uses the saved index and
        // pixel offset to restore the position.
        if (mGridView != null) {

			// store scrolling state so it can be restored once loaded

			View view = mGridView.getChildAt(0);
			mModel.scrollOffset =  view != null ? view.getTop() : 0;
			mModel.scrollIndex = mGridView.getFirstVisiblePosition();

			// Once this is null, onLoadFinished and the data set observer skip their view work
			// until a new grid exists.
			mGridView = null;

		}

		super.onDestroyView();

	}

	@Override
	protected void onLoadStarted(final AsyncCallback callback) {
		
		// Only the first load goes to the network; later view recreations reuse the ids that
		// onCreate restored.
		if (!mModel.isReady) {

			// Paired with endAsync in the callback below, which calls it for every result it
			// receives.
			callback.startAsync();

			Assets.watchlist(new ApiCallbackT<Assets>() {

				@Override
				public void on(ResultT<Assets> result) {

					mAssets = result.object;
					// Only ids go into the model; onCreate turns them back into objects.
					mModel.assets = Pool.getIds(mAssets);
					mModel.isReady = true;

					callback.endAsync();

				}

			});

		}
		
	}

	@Override
	protected void onLoadFinished() {

		// This fires the data set observer, which picks the grid or the empty view.
		mAdapter.notifyDataSetChanged();

        if (mGridView != null) {
			mGridView.setSelection(mModel.scrollIndex);
			// The stored top offset is negated: a first row saved at getTop() = -40 is placed at
			// the top by setSelection, then scrollBy(0, 40) moves it so its top is at -40 again.
			mGridView.scrollBy(0, -mModel.scrollOffset);
        }

	}
	
	// #################################################################
	// ##################### ADAPTER ###################################
	// #################################################################
	
	private class Adapter extends BaseAdapter implements
			View.OnClickListener, View.OnLongClickListener {

		@Override
		public int getCount() {
			return (mAssets.size());
		}

		@Override
		public Asset getItem(int position) {
			return (mAssets.get(position));
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return (position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			AssetThumbnail view = AssetThumbnail.inflater.convert(convertView, parent);

			// The view id holds the position so the click handlers can index selectedAssets with
			// getId().
			view.setId(position);
			view.initialize(mController, getItem(position));
			view.showSubTitle(true);
			
			// In selection mode the adapter handles clicks as toggles. Otherwise the thumbnail
			// handles its own click, and a long click starts selection.
			if (mActionMode != null) {
				
				view.setOnClickListener(this);
				view.setSelectable(true);
				view.setChecked(mModel.selectedAssets[position]);
				
			} else {
				
				view.setOnClickListener(view);
				view.setOnLongClickListener(this);
				view.setSelectable(false);
				
			}

			return (view);

		}
		
		@Override
		public void onClick(View view) {

			AssetThumbnail thumb = (AssetThumbnail) view;
			thumb.toggle();
			mModel.selectedAssets[view.getId()] = thumb.isChecked();
			updateActionModeTitle();
			
		}
		
		@Override
		public boolean onLongClick(View view) {
			
			boolean handled = true;
			
			if (mActionMode == null) {

				// Indexed by grid position and sized from the id list, which is kept the same
				// length as mAssets.
				mModel.selectedAssets = new boolean[mModel.assets.size()];

				for (int i = mModel.selectedAssets.length - 1; i >= 0; i--)
					mModel.selectedAssets[i] = false;
				
				// The long-pressed item starts out selected, so the title shows 1 and delete is
				// enabled.
				mModel.selectedAssets[view.getId()] = true;
				
				mActionMode = getActivity().startActionMode(mActionModeCallback);
				updateActionModeTitle();
				// Rebinds the visible thumbnails so they switch to selectable mode.
				notifyDataSetChanged();
				
			} else {
				
				// A long click while selection mode is already active is left unhandled.
				handled = false;
				
			}
			
			return (handled);
			
		}

	}

	// #################################################################
	// ################## CONTEXTUAL ACTION ############################
	// #################################################################
	
	private void updateActionModeTitle() {
		
		if (mActionMode != null) {
			
			// Counts the checked entries; for example, 3 checked of 10 puts 3 into the title, and
			// 0 disables delete.
			int selected = 0;

			for (boolean is : mModel.selectedAssets)
				if (is) selected++;

			MenuItem delete = mActionMode.getMenu().findItem(R.id.delete);
			delete.setEnabled(selected > 0);
			mActionMode.setTitle(App.self().getString(R.string.watchlist_selection, selected));
			
		}
		
	}

    // Drives the contextual action bar that onLongClick starts.
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.watchlist, menu);
            return (true);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is not changed here; updateActionModeTitle sets whether delete is enabled.
            return (false);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean handled = true;

            switch (item.getItemId()) {

                case R.id.delete:

                    final List<Asset> assets = new ArrayList<Asset>();

                    // Walks the indexes from the end, so the list holds the selected assets in
                    // reverse grid order.
                    for (int i = mModel.assets.size() - 1; i >= 0; i--)
                        if (mModel.selectedAssets[i])
                            assets.add(mAssets.get(i));

                    // The progress dialog stays up until the server replies, whatever the result.
                    final Progress progress = Progress.show(mController);

                    Vod.removeFromWatchlist(assets, new ApiCallback() {

                        @Override
                        public void on(Result result) {

                            if (result.success()) {

                                // Both lists are pruned so positions stay aligned. Finishing the
                                // mode then clears selectedAssets and refreshes the grid through
                                // onDestroyActionMode.
                                mAssets.removeAll(assets);
                                mModel.assets.removeAll(Pool.getIds(assets));
                                mActionMode.finish();

                            } else {
                                // On failure the action mode stays open and the selection is kept.
                                mController.toast().text(result.error).show();
                            }

                            progress.dismiss();

                        }

                    });

                    break;

                default:

                    handled = false;
                    break;

            }

            return (handled);

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // With mActionMode cleared, getView binds thumbnails with normal click handling again.
            mActionMode = null;
            mModel.selectedAssets = null;
            mAdapter.notifyDataSetChanged();
        }

    };

	// #################################################################
	// ################# DATASET OBSERVER ##############################
	// #################################################################

	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onInvalidated() {
			// Treated as a change so the empty state is worked out again.
			onChanged();
		}

		@Override
		public void onChanged() {

			// The grid's parent, not getView(): on a back-stack return the load finishes inside
			// onCreateView, before getView() is set.
			View view = mGridView != null ? (View) mGridView.getParent() : null;

			if (view != null) {

				// An empty list hides the grid and shows the R.id.empty view in its place.
				boolean empty = mAdapter.getCount() == 0;

				view.findViewById(R.id.grid).setVisibility(empty ? View.GONE : View.VISIBLE);
				view.findViewById(R.id.empty).setVisibility(empty ? View.VISIBLE : View.GONE);

			}

		}

	};

}
