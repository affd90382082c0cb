/*
 * A checkable asset tile with a thumbnail, a watch-progress bar, a title, a subtitle and a
 * selector overlay. initialize fills the views from an asset. For episodes the title depends on
 * whether the subtitle is visible, so showSubTitle re-runs initialize after changing it. The
 * checked flag adds state_checked to the drawable state for state-list drawables, and the selector
 * overlay is controlled separately by setSelectable.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.marshal.AssetMarshal;
import com.ixdezo.utilities.Inflater;

public class AssetThumbnail extends RelativeLayout implements View.OnClickListener, Checkable {

	// =========================================================================
	// Associated types
	// =========================================================================

	public static final Inflater<AssetThumbnail> inflater = Inflater.get(AssetThumbnail.class, R.layout.view_asset_thumbnail);
	
	// =========================================================================
	// Fields
	// =========================================================================

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	
	/**
	 * Changed only through setChecked, which refreshes the drawable state.
	 */
	private boolean mIsChecked = false;
	
	private View mSelector;
	private ImageView mImage;
	private AssetProgress mProgress;
	private TextView mTitle;
	private TextView mSubTitle;
	
	private Controller mController;
	private Asset mAsset = Asset.Null;
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public AssetThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	// =========================================================================
	// Public
	// =========================================================================
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSelector = findViewById(R.id.selector);
		mImage = (ImageView)findViewById(R.id.image);
		mProgress = (AssetProgress)findViewById(R.id.progress);
		mTitle = (TextView)findViewById(R.id.title);
		mSubTitle = (TextView)findViewById(R.id.subtitle);
		// Hides the selector. Since isSelectable reads the current visibility, this only changes
		// something if the layout made the selector visible.
		setSelectable(false);
	}
	
	public void initialize(Controller controller, Asset asset) {
		// A null controller skips all work and leaves the previous asset and texts in place.
		// showSubTitle relies on this before the first initialize, while mController is still
		// null.
		if (controller != null) {
			mController = controller;
			mAsset = Asset.cast(asset);
			// Only movies, shows and episodes set the title; any other type keeps whatever title
			// was shown before.
			switch (mAsset.getType()) {
				case Movie:
					mTitle.setText(mAsset.getName());
					break;
				case TvShow:
					mTitle.setText(mAsset.getName());
					break;
				case TvEpisode:
					TvEpisode episode = (TvEpisode)mAsset;
					// With the subtitle shown, the title is the show name. Without it, the title
					// is the episode number padded to two digits plus the episode name, so episode
					// 7 named Pilot gives "07. Pilot".
					if (mSubTitle.getVisibility() == View.VISIBLE) {
						mTitle.setText(episode.getTvShowName());
					}
					else {
						mTitle.setText(String.format("%02d. %s", episode.getEpisodeNumber(), episode.getName()));
					}
					break;
				default:
					break;
			}
			mImage.loadImageAsync(mAsset, ImageType.Thumbnail);
			// setProgress clamps whatever this returns to the 0..1 range.
			mProgress.setProgress(Vod.cast(mAsset).getLastLocationPercent());
			mSubTitle.setText(AssetMarshal.getDescription(mAsset));
		}
	}
	
	public AssetThumbnail enableProgress(boolean enable) {
		// GONE removes the bar from the layout rather than just hiding it.
		mProgress.setVisibility(enable ? View.VISIBLE : View.GONE);
		return this;
	}

	public AssetThumbnail showSubTitle(boolean is) {
		mSubTitle.setVisibility(is ? View.VISIBLE : View.GONE);
		// Re-runs initialize because the episode title format depends on whether the subtitle is
		// visible.
		initialize(mController, mAsset);
		return this;
	}
	
	// =========================================================================
	// Override
	// =========================================================================
	
	@Override
	public void onClick(View v) {
		if (mController != null && mAsset != null) {
			mController.show(AssetModel.getInfoModel(mAsset), History.Forward);
		}
	}
		
	public boolean isSelectable() {
		return mSelector.getVisibility() == View.VISIBLE;
	}
	
	public void setSelectable(boolean is) {
		// Acts only on a change of state, so the pop-in animation plays once when the selector
		// appears, not on repeated calls.
		if (is != isSelectable()) {
			mSelector.setVisibility(is ? View.VISIBLE : View.GONE);
			if (is) {
				mSelector.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pop_in));
			}
		}
	}

	@Override
	public void setChecked(boolean is) {
		// Refreshes the drawable state only when the flag actually changes.
		if (mIsChecked != is) {
			mIsChecked = is;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot gives mergeDrawableStates room to add state_checked to the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
	}
}
