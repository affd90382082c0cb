/*
 * Lists all promotions of a content area from one request. The page number passed to onLoad is not
 * sent, and the first reply marks the last page. Ids are kept in the PromotionsPage, so a later
 * adapter can rebuild the asset list without fetching.
 */
package com.ixdezo.fragments.gallery.pages;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryPageAdapter;
import com.ixdezo.views.AssetPoster;

import dev.matrix.pool.Pool;

import java.util.Collections;
import java.util.List;

public class PromotionsAdapter extends GalleryPageAdapter {
    private static final int PAGE_SIZE = 10;

    private final PromotionsPage mModel;
    private final Controller mController;
    private List<Asset> mAssets;

    public PromotionsAdapter(Controller controller, PromotionsPage model) {
        mModel = model;
        mController = controller;
        // A null restore leaves an empty list and resets the page, so the next load fetches again.
        mAssets = Assets.from(mModel.assets);
        if (mAssets == null) {
            mAssets = Collections.emptyList();
            mModel.set(mModel.area);
        }
        initialize(PAGE_SIZE, model.assetsPagesLoaded);
    }

    @Override
    protected LazyListView createListView(ViewGroup container) {
        Resources resources = container.getResources();
        LazyListView lazyListView = super.createListView(container);
        ListView listView = lazyListView.getListView();
        listView.setDivider(resources.getDrawable(R.drawable.padding0));
        listView.setPadding(0, resources.getDimensionPixelSize(R.dimen.padding0), 0, 0);
        return lazyListView;
    }

    @Override
    protected void onLoad(int page, final AsyncCallback callback) {
        callback.startAsync();
        Assets.promotions(mModel.area, new ApiCallbackT<Assets>() {
            @Override
            public void on(ResultT<Assets> result) {
                // The reply replaces the list rather than extending it.
                mAssets = result.object;
                mModel.assets = Pool.getIds(mAssets);
                mModel.assetsPagesLoaded = LAST_PAGE_REACHED;
                markLastPageReached();
                callback.endAsync();
            }
        });
    }

    @Override
    protected int getSize() {
        // Counts the stored ids, which are set from the same reply as mAssets.
        return mModel.assets.size();
    }

    @Override
    public Asset getItem(int position) {
        return mAssets.get(position);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return AssetPoster.inflater.convert(convertView, parent).initialize(mController, getItem(position), false);
    }
}
