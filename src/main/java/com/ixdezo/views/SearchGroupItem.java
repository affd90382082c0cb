/*
 * Shows a list row for a group of search-result assets under a title, using the first asset's
 * image and type. Instances come from the shared inflater; onFinishInflate binds the child views,
 * which update then fills.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;
import com.ixdezo.controls.ImageView;
import com.ixdezo.utilities.Inflater;

import java.util.List;

public class SearchGroupItem extends LinearLayout {
    public static final Inflater<SearchGroupItem> inflater = Inflater.get(SearchGroupItem.class, R.layout.view_search_group_item);

    private CharSequence      mBaseContentDescription;
    private TextView          mText;
    private ImageView         mImage;
    private List<Asset>       mAssets;

    public SearchGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the description given in the layout, so each update appends to this base instead
        // of to an earlier suffix.
        mBaseContentDescription = getContentDescription();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText  = (TextView)findViewById(R.id.title);
        mImage = (ImageView)findViewById(R.id.image);
    }

    public List<Asset> getAssets() {
        return mAssets;
    }

    public SearchGroupItem update(List<Asset> assets, CharSequence title) {

        mAssets = assets;

        mText.setText(title);

        // With an empty list, the image and content description keep whatever an earlier update
        // set.
        if (assets.size() > 0) {
            mImage.loadImageAsync(assets.get(0), ImageType.PosterGalery, ImageType.Thumbnail);
            // The description becomes the base text, then " - ", then the enum name of the first
            // asset's type.
            setContentDescription(mBaseContentDescription + " - " + assets.get(0).getType().name());
        }

        return this;
    }

}
