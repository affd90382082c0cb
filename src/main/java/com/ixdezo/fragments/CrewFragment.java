/*
 * Shows one crew member's name and image above a paged, lazily loaded list of related assets.
 * Loaded asset ids, pages loaded and scroll offset live in CrewModel, and the adapter rebuilds its
 * list from the stored ids. onLoad appends each new page to both the adapter's list and the model.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.controls.ImageView;
import com.ixdezo.controls.LazyAdapter;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.utilities.gestures.Gesture;
import com.ixdezo.views.AssetPoster;

import dev.matrix.pool.Pool;

import java.util.ArrayList;
import java.util.List;

public class CrewFragment extends ScreenFragment<CrewModel> implements Gesture.Callback {

	/**
	 * Each request asks for 10 assets; a shorter page marks the end of the list.
	 */
	private static final int PAGE_SIZE = 10;

	private Adapter mAdapter;
	private LazyListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than with the view, so its items survive view recreation.
		mAdapter = new Adapter();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_crew, container, false);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(mModel.crew.getName());

		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		imageView.loadImageAsync(mModel.crew);

		mListView = (LazyListView) view.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		ScrollPosition.restore(mModel.scrollPosition, mListView);
		Gesture.register(view, Gesture.SwipeToRight, this);

		return view;
	}

	@Override
	public void onDestroyView() {
		if (mListView != null) {
			mModel.scrollPosition = ScrollPosition.save(mListView);
			mListView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onGesture(Gesture gesture) {
		getFragmentManager().popBackStack();
	}

	private class Adapter extends LazyAdapter {

		private List<Asset> mAssets;

		private Adapter() {
			// Rebuilds Asset objects from the stored ids; if that gives null, set(crew) clears the
			// ids and page count so the model matches the empty list.
			mAssets = Assets.from(mModel.assets);
			if (mAssets == null) {
				mAssets = new ArrayList<>();
				mModel.set(mModel.crew);
			}
			// Passing pagesLoaded resumes lazy loading after the saved page, or keeps it finished
			// if the last page was already reached.
			initialize(PAGE_SIZE, mModel.pagesLoaded);
		}

		@Override
		protected void onLoad(final int page, final AsyncCallback callback) {
			callback.startAsync();
			Assets.related(mModel.crew, page, getPageSize(), new ApiCallbackT<Assets>() {
				@Override
				public void on(ResultT<Assets> result) {
					// Items go to both lists so the adapter and the stored ids stay in step.
					mAssets.addAll(result.object);
					mModel.assets.addAll(Pool.getIds(result.object));
					// E.g. loading page 2 with 10 results stores 3 for the next page, while 7
					// results set LAST_PAGE_REACHED and stop further loads.
					if (result.object.size() < getPageSize()) {
						mModel.pagesLoaded = LAST_PAGE_REACHED;
						markLastPageReached();
					} else {
						mModel.pagesLoaded = page + 1;
					}
					callback.endAsync();
				}
			});
		}

		@Override
		protected int getSize() {
			return mAssets.size();
		}

		@Override
		public Asset getItem(int position) {
			return mAssets.get(position);
		}

		@Override
		protected View getItemView(final int position, View convertView, ViewGroup parent) {
			AssetPoster poster = AssetPoster.inflater.convert(convertView, parent);
			return poster.initialize(mController, getItem(position), true);
		}
	}
}
