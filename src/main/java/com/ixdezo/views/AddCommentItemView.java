/*
 * A tappable row that opens the post-comment screen for an asset, showing the active profile's
 * picture when someone is logged in. update stores the controller and asset. Taps before any
 * update do nothing because the controller is still null.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.PostCommentModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Inflater;

public class AddCommentItemView extends LinearLayout implements View.OnClickListener {

	// =========================================================================
	// Associated types
	// =========================================================================

	public static final Inflater<AddCommentItemView> inflater = Inflater.get(AddCommentItemView.class, R.layout.view_add_comment_item);
	
	// =========================================================================
	// Fields
	// =========================================================================

	private ImageView mImageView;
	
	/**
	 * Holds Asset.Null until update sets the real asset.
	 */
	private Asset mAsset = Asset.Null;
	
	private Controller mController;
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public AddCommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener is set in the constructor, so the whole row is clickable from the start,
		// and onClick guards against a missing controller.
		setOnClickListener(this);
	}

	// =========================================================================
	// Public
	// =========================================================================
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.image);
	}

	// =========================================================================
	// Override
	// =========================================================================

	public AddCommentItemView update(Controller controller, Asset asset) {
		mController = controller;
		mAsset = Asset.cast(asset);
		
		Profile profile = Profile.active();
		// When no one is logged in, the picture is set to GONE so it takes no space in the row. A
		// later update with a logged-in profile makes it visible again.
		if (profile.isLoggedIn()) {
			mImageView.loadImageAsync(profile.getImageUrl());
			mImageView.setVisibility(View.VISIBLE);
		}
		else {
			mImageView.setVisibility(View.GONE);
		}
		
		return this;
	}
	
	@Override
	public void onClick(View v) {
		if (mController != null) {
			// Each tap builds a new model for the stored asset and navigates forward.
			mController.show(new PostCommentModel().set(mAsset), History.Forward);
		}
	}
}
