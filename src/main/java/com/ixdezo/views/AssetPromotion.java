/*
 * A promotion banner for an asset. If the asset carries a valid promotion, it shows the promotion
 * title, the asset's description and the promo image; otherwise it clears all three. Tapping it
 * opens the asset's info screen through the stored controller.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Promotion;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.marshal.AssetMarshal;
import com.ixdezo.utilities.Inflater;

public class AssetPromotion extends LinearLayout implements View.OnClickListener {

	// =========================================================================
	// Associated types
	// =========================================================================

	public static final Inflater<AssetPromotion> inflater = Inflater.get(AssetPromotion.class, R.layout.view_asset_promotion);
	
	// =========================================================================
	// Fields
	// =========================================================================
	
	private TextView mTitle;
	private TextView mBody;
	private ImageView mImage;
	
	private Controller mController;
	/**
	 * Holds Asset.Null until initialize stores the real asset.
	 */
	private Asset mAsset = Asset.Null;
	
	// =========================================================================
	// Lifecycle
	// =========================================================================

	public AssetPromotion(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The banner handles its own clicks for its whole area.
		this.setOnClickListener(this);
	}

	// =========================================================================
	// Public
	// =========================================================================
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTitle = (TextView)findViewById(R.id.asset_promotion_title);
		mBody = (TextView)findViewById(R.id.asset_promotion_body);
		mImage = (ImageView)findViewById(R.id.asset_promotion_image);
	}
	
	// =========================================================================
	// Override
	// =========================================================================
	
	public AssetPromotion initialize(Controller controller, Asset asset) {
		// The argument is stored as given, without Asset.cast, so asset must not be null because
		// getPromotion is called on it directly.
		mAsset = asset;
		mController = controller;

		Promotion promotion = mAsset.getPromotion();
		// With an invalid promotion the views are cleared, so a reused banner shows nothing of the
		// asset it showed before.
		if (promotion.isValid()) {
			mTitle.setText(promotion.getTitle());
			// The body shows the asset's description, not text from the promotion.
			mBody.setText(AssetMarshal.getDescription(mAsset));
			// The image is requested as the promo type rather than the thumbnail used by the other
			// asset views.
			mImage.loadImageAsync(mAsset, ImageType.Promo);
		} else {
			mTitle.setText(null);
			mBody.setText(null);
			// The cast selects the String overload, since a bare null argument would match more
			// than one single-argument loadImageAsync overload.
			mImage.loadImageAsync((String) null);
		}
		
		return this;
	}

	@Override
	public void onClick(View v) {
		// Does nothing until initialize has stored a controller.
		if (mController != null && mAsset != null) {
			mController.show(AssetModel.getInfoModel(mAsset), History.Forward);
		}
	}
}
