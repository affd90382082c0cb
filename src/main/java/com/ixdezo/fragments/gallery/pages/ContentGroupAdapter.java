/*
 * Lists the assets of one content group, fetched in pages of PAGE_SIZE, with an optional promotion
 * row at the top that rotates through the group's promotions. Loaded data is kept twice: as Asset
 * objects here and as ids in the ContentGroupPage. A new adapter for the same page rebuilds its
 * lists from those ids with Assets.from. Each load fetches the next asset page and, once per page
 * state, the promotions, both under the same callback.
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

import java.util.ArrayList;
import java.util.List;

public class ContentGroupAdapter extends GalleryPageAdapter {
    /**
     * A reply shorter than this marks the last page. A reply of 20 items sets pageLoaded to page +
     * 1, while a reply of 7 sets LAST_PAGE_REACHED.
     */
    private static final int PAGE_SIZE = 20;

    private final ContentGroupPage mModel;
    private final Controller mController;
    /**
     * View type reserved for the promotion row, so its view isn't recycled as a regular poster.
     */
    private int mPromotionViewType;
    private List<Asset> mAssets;
    private List<Asset> mPromotions;

    public ContentGroupAdapter(Controller controller, ContentGroupPage model) {
        mModel = model;
        mController = controller;
        mPromotionViewType = generateViewType();
        mAssets = Assets.from(mModel.assets);
        mPromotions = Assets.from(mModel.promotions);
        // If either list can't be rebuilt from the stored ids, both start empty and the page state
        // is reset, so loading restarts from page 0.
        if (mAssets == null || mPromotions == null) {
            mAssets = new ArrayList<>();
            mPromotions = new ArrayList<>();
            mModel.set(mModel.group);
        }
        initialize(PAGE_SIZE, model.pageLoaded);
        updateSize();
    }

    @Override
    protected LazyListView createListView(ViewGroup container) {
        Resources resources = container.getResources();
        LazyListView lazyListView = super.createListView(container);
        ListView listView = lazyListView.getListView();
        listView.setDivider(resources.getDrawable(R.drawable.padding0));
        listView.setPadding(0, resources.getDimensionPixelSize(R.dimen.padding0), 0, 0);
        listView.setClipToPadding(false);
        return lazyListView;
    }

    @Override
    protected void onLoad(final int page, final AsyncCallback callback) {
        callback.startAsync();
        Assets.fetch(mModel.group, page, getPageSize(), new ApiCallbackT<Assets>() {
            @Override
            public void on(ResultT<Assets> result) {
                mAssets.addAll(result.object);
                mModel.assets.addAll(Pool.getIds(result.object));
                updateSize();
                if (result.object.size() < getPageSize()) {
                    mModel.pageLoaded = LAST_PAGE_REACHED;
                    markLastPageReached();
                } else
                    mModel.pageLoaded = page + 1;
                callback.endAsync();
            }
        });
        // Promotions are fetched only on the first load after a reset. Later pages fetch assets
        // only.
        if (!mModel.promotionsLoaded) {
            callback.startAsync();
            Assets.promotions(mModel.group, new ApiCallbackT<Assets>() {
                @Override
                public void on(ResultT<Assets> result) {
                    mPromotions = result.object;
                    mModel.promotions = Pool.getIds(mPromotions);
                    mModel.promotionsLoaded = true;
                    updateSize();
                    callback.endAsync();
                }
            });
        }
    }

    @Override
    protected int getSize() {
        // Cached by updateSize, which runs in the constructor and after each reply.
        return mModel.listItemsCount;
    }

    @Override
    public Asset getItem(int position) {
        return null;
    }

    @Override
    protected int getViewType(int position) {
        // Only position 0 can be the promotion row, and only once promotion ids are stored.
        return position == 0 && mModel.promotions.size() > 0 ?
            mPromotionViewType : super.getViewType(position);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getViewType(position) == mPromotionViewType) {
            view = getPromotionView(convertView, parent);
        } else {
            // Skips the promotion row. With promotions present, list position 3 shows mAssets
            // entry 2.
            position = mModel.promotions.size() > 0 ? position - 1 : position;
            view = AssetPoster.inflater.convert(convertView, parent).initialize(mController, mAssets.get(position), false);
        }
        return view;
    }

    protected View getPromotionView(View convertView, ViewGroup parent) {
        // Advances on each bind and wraps around. With 3 promotions and the counter at 0, the row
        // shows the second promotion, then the third, then the first. The step is skipped when no
        // promotion ids are stored.
        if (mModel.promotions.size() > 0)
            mModel.promotionsCounter = (mModel.promotionsCounter + 1) % mPromotions.size();
        Asset asset = mPromotions.get(mModel.promotionsCounter);
        return AssetPoster.inflater.convert(convertView, parent).initialize(mController, asset, false);
    }

    // The promotion row, if any, takes the first list position.
    private void updateSize() {
        // Example: 40 asset ids plus stored promotions give 41 rows.
        int result = mModel.assets.size();
        if (mModel.promotions.size() > 0)
            result ++;
        mModel.listItemsCount = result;
    }
}
