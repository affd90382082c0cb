/*
 * Lists the recent social timeline. A load fetches the timeline and then refreshes the social data
 * of every record's asset. The load callback ends only after all of those requests return. The
 * fetched records are held aside and copied into the SocialPage in notifyDataSetChanged, which
 * also marks the list complete, so one request fills the whole list.
 */
package com.ixdezo.fragments.gallery.pages;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.controls.LazyListView;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.gallery.GalleryPageAdapter;
import com.ixdezo.views.SocialActivityItemView;

public class SocialAdapter extends GalleryPageAdapter {
    private static final int PAGE_SIZE = 10;

    private final SocialPage mModel;
    private final Controller mController;
    /**
     * Latest timeline reply, kept until notifyDataSetChanged moves it into the page.
     */
    private SocialRecords mAsyncRecords;

    public SocialAdapter(Controller controller, SocialPage model) {
        mModel = model;
        mController = controller;
        initialize(PAGE_SIZE, model.pagesLoaded);
    }

    @Override
    protected LazyListView createListView(ViewGroup container) {
        Resources resources = container.getResources();
        LazyListView lazyListView = super.createListView(container);
        ListView listView = lazyListView.getListView();
        listView.setDivider(resources.getDrawable(R.drawable.asset_promotion_divider));
        return lazyListView;
    }

    @Override
    protected void onLoad(int page, final AsyncCallback callback) {
        callback.startAsync();
        SocialRecords.recentTimeLine(new ApiCallbackT<SocialRecords>() {
            @Override
            public void on(ResultT<SocialRecords> result) {
                mAsyncRecords = result.object;
                // The nested requests are started before the outer endAsync below, so the
                // callback's count can't reach zero before they reply.
                if (result.success())
                    updateRecords(callback);
                callback.endAsync();
            }
        });
    }

    /**
     * Records without an asset are skipped. Each update takes one start/end pair on the callback.
     */
    private void updateRecords(final AsyncCallback callback) {
        for (SocialRecord record : mAsyncRecords) {
            Asset asset = record.getAsset();
            if (asset != null) {
                callback.startAsync();
                asset.updateSocial(new ApiCallback() {
                    @Override
                    public void on(Result result) {
                        callback.endAsync();
                    }
                });
            }
        }
    }

    @Override
    protected int getSize() {
        return mModel.records.size();
    }

    @Override
    public SocialRecord getItem(int position) {
        return mModel.records.get(position);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        return SocialActivityItemView.inflater.convert(convertView, parent).setData(mController, getItem(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // Swapping the records here means getSize and getItem change at the moment the list is
        // notified. Before the first reply, the page's existing records are shown.
        if (mAsyncRecords != null) {
            mModel.records = mAsyncRecords;
            mModel.pagesLoaded = LAST_PAGE_REACHED;
            markLastPageReached();
        }
        super.notifyDataSetChanged();
    }
}
