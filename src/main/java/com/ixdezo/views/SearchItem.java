/*
 * Shows a search-result row for a single asset. setData binds the title, the poster image, an
 * accessibility description and the controller, and a tap opens that asset's info screen with
 * forward history. setData must be called before any click, since onClick reads both the
 * controller and the asset it stores.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.AssetModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Inflater;

public class SearchItem extends LinearLayout implements View.OnClickListener {
    public static final Inflater<SearchItem> inflater = Inflater.get(SearchItem.class, R.layout.view_search_item);

    private CharSequence      mBaseContentDescription;
    private TextView          mTitle;
    private ImageView         mImage;
    private Controller        mController;
    private Asset             mAsset;

    public SearchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // The layout's own description is captured once, so setData can append the asset type to
        // it without stacking suffixes on reuse.
        mBaseContentDescription = getContentDescription();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitle = (TextView)findViewById(R.id.title);
        mImage = (ImageView)findViewById(R.id.image);
    }

    @Override
    public void onClick(View v) {
        // Builds the info model from the current asset and pushes it as forward navigation.
        mController.show(AssetModel.getInfoModel(mAsset), History.Forward);
    }

    public Asset getData() {
        return mAsset;
    }

    public SearchItem setData(Controller controller, Asset asset) {
        mAsset = asset;
        mController = controller;
        mTitle.setText(mAsset.getName());
        mImage.loadImageAsync(mAsset, ImageType.PosterGalery, ImageType.Thumbnail);
        // The description becomes the base text, then " - ", then the asset type's enum name.
        setContentDescription(mBaseContentDescription + " - " + asset.getType().name());
        return this;
    }
}
