/*
 * Holds the search query and its results split into groups for SearchFragment, along with the open
 * group and the saved scroll position of the items list. set replaces the query, the groups and
 * the open group together.
 */
package com.ixdezo.fragments;

import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchModel extends ScreenModel {
    public String query = null;
    public List<List<Asset>> groups = Collections.emptyList();
    public List<Asset> activeGroup;
    public int[] scrollPosition;

    /**
     * TvShow instances go to one group and every other asset goes to the movies group, whatever
     * its type. Empty groups are dropped, so there are 0, 1 or 2 groups, with movies first.
     * Example: m1, s1, m2 gives [[m1, m2], [s1]]. A null list counts as empty. The open group is
     * cleared, and the method returns this for chaining.
     */
    public SearchModel set(String query, List<Asset> assets) {
        this.query = query;
        assets = assets == null ? Collections.<Asset>emptyList() : assets;
        activeGroup = null;

        List<Asset> movies = new ArrayList<>();
        List<Asset> tvshows = new ArrayList<>();
        for (Asset asset : assets) {
            if (asset instanceof TvShow) {
                tvshows.add(asset);
            } else {
                movies.add(asset);
            }
        }

        groups = new ArrayList<>();
        if (movies.size() > 0) {
            groups.add(movies);
        }
        if (tvshows.size() > 0) {
            groups.add(tvshows);
        }

        return this;
    }

    @Override
    protected ScreenFragment newFragment() {
        return new SearchFragment();
    }

    @Override
    public CharSequence getTitle(Controller controller) {
        // No title, because SearchFragment replaces the action bar title with its search view.
        return null;
    }

    @Override
    public String getTrackingInfo() {
        return "Search";
    }
}
