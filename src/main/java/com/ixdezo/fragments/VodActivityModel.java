/*
 * Holds the VOD activity screen's state that outlives its fragment: the asset, the profile hash
 * from the last load, the saved scroll position and the last timeline refresh time.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class VodActivityModel extends ScreenModel {
    public AssetRef asset;
    /**
     * Compared with the active profile's hash on each load and replaced once the asset task
     * completes.
     */
    public String userHash = "";
    public int[] scrollPosition;
    /**
     * Set at creation, so the first refresh fetch waits until a minute after the model was made.
     */
    public long lastUpdateTime = System.currentTimeMillis();

    public VodActivityModel set(AssetRef asset) {
        this.asset = asset;
        return this;
    }

    @Override
    protected ScreenFragment newFragment() {
        return new VodActivityFragment();
    }

    @Override
    public CharSequence getTitle(Controller controller) {
        return App.self().getString(R.string.vod_activity_title);
    }

    @Override
    public String getTrackingInfo() {
        return "Vod Activity";
    }
}
