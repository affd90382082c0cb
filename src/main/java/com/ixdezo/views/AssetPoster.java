/*
 * A poster tile that shows an asset's thumbnail, its name and, optionally, its description line;
 * tapping it opens the asset's info screen. initialize writes into the child views found in
 * onFinishInflate, so it must be called after inflation. It also stores the controller used on
 * click.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.marshal.AssetMarshal;
import com.ixdezo.utilities.Inflater;

public class AssetPoster extends FrameLayout implements View.OnClickListener {

	// =========================================================================
	// Associated types
	// =========================================================================

	public static final Inflater<AssetPoster> inflater = Inflater.get(AssetPoster.class, R.layout.view_asset_poster);
	
	// =========================================================================
	// Fields
	// =========================================================================
	
	private TextView mTitle;
	private TextView mSubTitle;
	private ImageView mImage;
	
	private Controller mController;
	/**
	 * Holds Asset.Null until initialize runs. A tap before that still does nothing, because the
	 * controller is null.
	 */
	private Asset mAsset = Asset.Null;
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public AssetPoster(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The tile handles its own clicks for its whole area.
		setOnClickListener(this);
	}

	// =========================================================================
	// Public
	// =========================================================================
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitle = (TextView)findViewById(R.id.title);
		mSubTitle = (TextView)findViewById(R.id.subtitle);
		mImage = (ImageView)findViewById(R.id.image);
	}
	
	// =========================================================================
	// Override
	// =========================================================================
	
	public AssetPoster initialize(Controller controller, Asset asset, boolean showType) {
		mController = controller;
		mAsset = Asset.cast(asset);
		// The image, title and subtitle all read from the cast asset rather than from the
		// argument.
		mImage.loadImageAsync(mAsset, ImageType.Thumbnail);
		mTitle.setText(mAsset.getName());
		mSubTitle.setText(AssetMarshal.getDescription(mAsset));
		// showType only changes the subtitle's visibility. Its text is set either way, so it
		// always matches this asset.
		mSubTitle.setVisibility(showType ? View.VISIBLE : View.GONE);
		return this;
	}

	@Override
	public void onClick(View v) {
		// Both checks must pass before navigating. The controller stays null until initialize
		// runs.
		if (mController != null && mAsset != null) {
			mController.show(AssetModel.getInfoModel(mAsset), History.Forward);
		}
	}
}
