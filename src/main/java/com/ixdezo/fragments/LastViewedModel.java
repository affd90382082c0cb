/*
 * Keeps the last-viewed screen's state across view recreation: whether its data is loaded, the ids
 * of last-viewed and related assets, and the saved scroll position. It creates LastViewedFragment
 * and requires sign-in.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

import java.util.Collections;
import java.util.List;

public class LastViewedModel extends ScreenModel {
    /**
     * Set once the last-viewed request returns; the fragment clears it when the stored ids cannot
     * be resolved.
     */
    public boolean isReady = false;
    public List<String> assets = Collections.emptyList();
    public List<String> related = Collections.emptyList();

    /**
     * Written by ScrollPosition.save and read back by ScrollPosition.restore; null until the view
     * is first destroyed.
     */
    public int[] scrollPosition;

    @Override
    protected ScreenFragment newFragment() {
        return new LastViewedFragment();
    }

    @Override
    public CharSequence getTitle(Controller controller) {
        return App.self().getString(R.string.last_viewed_title);
    }

    @Override
    public int getIcon() {
        return R.drawable.menu_recents;
    }

    @Override
    public MenuView.Id getMenuId() {
        return MenuView.Id.LastViewed;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public String getTrackingInfo() {
        return "Last Viewed";
    }
}
