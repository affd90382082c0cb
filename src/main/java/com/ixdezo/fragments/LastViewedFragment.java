/*
 * Shows the signed-in user's recently viewed assets as thumbnails and, when there are few of them,
 * related assets below a separator. Data passes through the model as asset ids, and onCreate
 * resolves them back into assets. onLoadStarted fetches the last-viewed list only when the model
 * is not ready, and that fetch may chain a related-assets request for the furthest-watched VOD.
 * onLoadFinished then builds the thumbnails and restores the scroll position saved by
 * onDestroyView.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.views.AssetThumbnail;

import dev.matrix.pool.Pool;

import java.util.Collections;
import java.util.List;

public class LastViewedFragment extends ScreenFragment<LastViewedModel> {
    /**
     * Below this many last-viewed assets, related assets are fetched as well.
     */
    private static final int ASSETS_MIN_COUNT = 6;
    private static final int RELATED_MAX_COUNT = 6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds both lists from ids kept in the model; if either cannot be resolved, both are
        // reset and isReady is cleared, so onLoadStarted fetches again.
        mAssets = Assets.from(mModel.assets);
        mRelated = Assets.from(mModel.related);
        if (mAssets == null || mRelated == null) {
            mAssets = Collections.emptyList();
            mRelated = Collections.emptyList();
            mModel.isReady = false;
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_last_viewed, container, false);

        mControls = new Controls();

        mControls.assets = (ViewGroup)view.findViewById(R.id.assets);
        mControls.empty = view.findViewById(R.id.empty);
        mControls.scroll = (ScrollView)view.findViewById(R.id.scroll);
        mControls.related = (ViewGroup)view.findViewById(R.id.related);
        mControls.separator = view.findViewById(R.id.separator);

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mControls != null) {
            // The scroll position goes into the model before the controls are dropped, and
            // onLoadFinished restores it.
            mModel.scrollPosition = ScrollPosition.save(mControls.scroll);
            mControls = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onLoadStarted(AsyncCallback callback) {
        // A ready model means onCreate already resolved the lists, so no request is made.
        if (!mModel.isReady) {
            loadAssets(callback);
        }
    }

    @Override
    protected void onLoadFinished() {
        if (mControls != null) {
            for (Asset asset : mAssets) {
                AssetThumbnail thumbnail = AssetThumbnail.inflater.inflate(mControls.assets, true);
                thumbnail.initialize(mController, asset);
                thumbnail.enableProgress(true);
                thumbnail.showSubTitle(true);
            }

            if (mAssets.isEmpty()) {
                mControls.empty.setVisibility(View.VISIBLE);
                mControls.scroll.setVisibility(View.GONE);
            } else {
                mControls.empty.setVisibility(View.GONE);
                mControls.scroll.setVisibility(View.VISIBLE);
            }

            if (mRelated.size() > 0) {
                boolean even = (mAssets.size() % 2 == 0);
                // With an even asset count the related header goes into the related container;
                // with an odd count it is appended to the assets container after the last
                // thumbnail.
                ViewGroup container = even ? mControls.related : mControls.assets;

                relatedInflater.inflate(container, true);
                // At most six, reduced by one when its parity matches the asset count: 4 assets
                // and 6 related give 5, 3 assets and 6 related keep 6, 3 assets and 5 related give
                // 4, and a count of 1 is never reduced.
                int count = Math.min(RELATED_MAX_COUNT, mRelated.size());
                if (count > 1 && mAssets.size() % 2 == count % 2) {
                    count--;
                }
                for (int j = 0; j < count; ++j) {
                    AssetThumbnail thumbnail = AssetThumbnail.inflater.inflate(mControls.related, true);
                    thumbnail.initialize(mController, mRelated.get(j));
                }
            }

            // The separator and the related section are hidden together whenever no related assets
            // were loaded.
            if (mRelated.isEmpty()) {
                mControls.related.setVisibility(View.GONE);
                mControls.separator.setVisibility(View.GONE);
            } else {
                mControls.related.setVisibility(View.VISIBLE);
                mControls.separator.setVisibility(View.VISIBLE);
            }

            // Restored last, once all thumbnails are in place.
            ScrollPosition.restore(mModel.scrollPosition, mControls.scroll);
        }
    }

    private void loadAssets(final AsyncCallback callback) {
        callback.startAsync();

        Assets.lastViewed(new ApiCallbackT<Assets>() {
            @Override
            public void on(ResultT<Assets> result) {
                mAssets = result.object;
                // Only ids are kept in the model; onCreate turns them back into assets.
                mModel.assets = Pool.getIds(mAssets);
                mModel.isReady = true;

                // Related assets are requested when fewer than ASSETS_MIN_COUNT came back; the
                // call comes before endAsync, so its startAsync is made while this load is still
                // open.
                if (!(mAssets.size() < 0) && !(mAssets.size() >= ASSETS_MIN_COUNT)) {
                    loadRelated(callback);
                }

                callback.endAsync();
            }
        });
    }

    private void loadRelated(final AsyncCallback callback) {
        Vod vod = null;
        // Picks the VOD with the greatest last location; because of <=, a later VOD wins a tie.
        for (Asset asset : mAssets) {
            if (asset instanceof Vod) {
                if (vod == null || vod.getLastLocation() <= ((Vod)asset).getLastLocation()) {
                    vod = (Vod)asset;
                }
            }
        }

        // With no VOD among the assets nothing is requested and mRelated keeps its value.
        if (vod != null) {
            callback.startAsync();

            Assets.related(vod, RELATED_MAX_COUNT, new ApiCallbackT<Assets>() {
                @Override
                public void on(ResultT<Assets> result) {
                    mRelated = result.object;
                    mModel.related = Pool.getIds(mRelated);

                    callback.endAsync();
                }
            });
        }
    }

    /**
     * Holds view references only between onCreateContentView and onDestroyView; outside that it is
     * null, which onLoadFinished checks.
     */
    private static class Controls {
        public ViewGroup assets;
        public View empty;
        public ScrollView scroll;
        public ViewGroup related;
        public View separator;
    }

    private static final Inflater<View> relatedInflater = Inflater.get(R.layout.view_asset_related);

    private Controls mControls;

    /**
     * Empty by default, so onLoadFinished can iterate both lists before any load.
     */
    private List<Asset> mAssets = Collections.emptyList();
    private List<Asset> mRelated = Collections.emptyList();
}
