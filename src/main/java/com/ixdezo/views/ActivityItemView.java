/*
 * Shows one social activity row: an icon for the event type, plus either the asset the event
 * refers to or the subscriber behind it. update fills the views from a SocialRecord and decides
 * whether the row is clickable. A click opens either the asset's info screen or the subscriber's
 * screen through the controller, with forward history. The child views are looked up in
 * onFinishInflate, so update must run after inflation.
 */
package com.ixdezo.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.SocialEvent;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.SubscriberModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.marshal.AssetMarshal;
import com.ixdezo.marshal.SocialEventTypeMarshal;
import com.ixdezo.utilities.Inflater;

public class ActivityItemView extends LinearLayout implements View.OnClickListener {

	// =========================================================================
	// Associated types
	// =========================================================================

	public static final Inflater<ActivityItemView> inflater = Inflater.get(ActivityItemView.class, R.layout.view_activity_item);
	
	// =========================================================================
	// Fields
	// =========================================================================
	
	private Controller mController;
	/**
	 * Starts as an empty record rather than null, until update replaces it.
	 */
	private SocialRecord mSocialRecord = new SocialRecord();
	
	private ImageView mActionImage;
	private com.ixdezo.controls.ImageView mImage;
	private TextView mTitle;
	private TextView mSubtitle;
	private View mMoreIndicator;
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public ActivityItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// =========================================================================
	// Public
	// =========================================================================
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mActionImage = (ImageView)findViewById(R.id.action);
		mImage = (com.ixdezo.controls.ImageView)findViewById(R.id.image);
		mTitle = (TextView)findViewById(R.id.title);
		mSubtitle = (TextView)findViewById(R.id.subtitle);
		mMoreIndicator = findViewById(R.id.more);
	}

	// =========================================================================
	// Override
	// =========================================================================

	@Override
	public void onClick(View v) {
		// Uses the same validity test as update, so a click opens the asset screen exactly when
		// the row was drawn for an asset.
		Asset asset = mSocialRecord.getAsset();
		ScreenModel model = asset.isValid() ?
				AssetModel.getInfoModel(asset) : 
					new SubscriberModel().set(mSocialRecord.getSubscriber());
		mController.show(model, History.Forward);
	}
	
	public ActivityItemView update(Controller controller, SocialRecord data) {
		mSocialRecord = data;
		mController = controller;
		SocialEvent event = mSocialRecord.getSocialEvent();
		mActionImage.setImageResource(SocialEventTypeMarshal.getIcon(event.getType()));
		// The content description is built from a fixed prefix plus the event type's description,
		// for accessibility services.
		mActionImage.setContentDescription("Icon " + SocialEventTypeMarshal.getContentDescription(event.getType()));
		
		Asset asset = mSocialRecord.getAsset();
		if (asset.isValid()) {
			Resources resources = getContext().getResources();
			// Asset rows size the image to the thumbnail dimensions and show the asset placeholder
			// until the image loads.
			mImage.setBaseWidth(resources.getDimensionPixelSize(R.dimen.asset_thumbnail_width));
			mImage.setBaseHeight(resources.getDimensionPixelSize(R.dimen.asset_thumbnail_height));
			mImage.setDefaultImage(R.drawable.placeholder_asset_thumbnail);
			mImage.loadImageAsync(asset, ImageType.Thumbnail);
			// For an episode, the title is the show's name rather than the episode's own name.
			if (asset instanceof TvEpisode) {
				mTitle.setText(((TvEpisode)asset).getTvShowName());
			}
			else {
				mTitle.setText(asset.getName());
			}
			mSubtitle.setText(AssetMarshal.getDescription(asset));
			enableClickListener(true);
		}
		else {
			Subscriber subscriber = mSocialRecord.getSubscriber();
			// Subscriber rows use a base size of 1 by 1 instead of the thumbnail dimensions, with
			// the profile placeholder.
			mImage.setBaseWidth(1);
			mImage.setBaseHeight(1);
			mImage.setDefaultImage(R.drawable.placeholder_profile_big);
			mImage.loadImageAsync(subscriber);
			// The full name is the first and last name joined by one space.
			mTitle.setText(subscriber.getFirstName() + " " + subscriber.getLastName());
			mSubtitle.setText(event.getComment());
			// Subscriber rows are clickable only for friends, while asset rows always are.
			enableClickListener(mSocialRecord.isFriend());
		}
		
		return this;
	}
	
	// =========================================================================
	// Private
	// =========================================================================
	
	private void enableClickListener(boolean is) {
		setEnabled(is);
		if (is) {
			setOnClickListener(this);
			mMoreIndicator.setVisibility(View.VISIBLE);
		}
		else {
			setOnClickListener(null);
			mMoreIndicator.setVisibility(View.GONE);
		}
	}
}
