/*
 * Shows the search results held in SearchModel inside a ViewAnimator with four panes: an empty
 * prompt, a no-results message, the list of result groups, and the items of one group. update
 * picks the pane from model state. A single group is opened directly, an open group shows its
 * items, several groups show the group list, no groups with a non-empty query shows no-results,
 * and anything else shows the empty prompt. showView slides between the group list and the items
 * and fades for other changes. Both adapters copy the model lists only when notified, and the
 * items list's scroll position is saved in onDestroyView and restored on creation.
 */
package com.ixdezo.fragments;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.ScrollPosition;
import com.ixdezo.utilities.SpannableStringBuilder;
import com.ixdezo.utilities.Utils;
import com.ixdezo.views.SearchGroupItem;
import com.ixdezo.views.SearchItem;
import com.ixdezo.views.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends ScreenFragment<SearchModel> {
    private GroupsAdapter mGroupsAdapter = new GroupsAdapter();
    private Controls mControls;

    /**
     * Adapter for the open group's items. It keeps its own copy of mModel.activeGroup, refreshed
     * only in notifyDataSetChanged.
     */
    private BaseAdapter mActiveItemsAdapter = new BaseAdapter() {
        private List<Asset> assets = Collections.emptyList();

        @Override
        public int getCount() {
            return assets.size();
        }

        @Override
        public Asset getItem(int position) {
            return assets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return SearchItem.inflater.convert(convertView, parent).setData(mController, getItem(position));
        }

        @Override
        public void notifyDataSetChanged() {
            // The copy is taken only on notification, so the shown list changes only then.
            // activeGroup must be non-null here, and update checks this before calling.
            this.assets = new ArrayList<>(mModel.activeGroup);
            super.notifyDataSetChanged();
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mControls = new Controls();
        mControls.container = (ViewAnimator) inflater.inflate(R.layout.fragment_search, container, false);
        mControls.empty = mControls.container.findViewById(R.id.empty);
        mControls.noResults = mControls.container.findViewById(R.id.no_results);
        mControls.noResultsTitle = (TextView) mControls.container.findViewById(R.id.no_results_title);
        mControls.groups = (ListView) mControls.container.findViewById(R.id.groups);
        mControls.groups.setAdapter(mGroupsAdapter);
        mControls.groups.setOnItemClickListener(mGroupsAdapter);
        mControls.items = mControls.container.findViewById(R.id.items);
        mControls.itemsTitle = (TextView) mControls.container.findViewById(R.id.items_title);
        mControls.itemsList = (ListView) mControls.container.findViewById(R.id.items_list);
        mControls.itemsList.setAdapter(mActiveItemsAdapter);

        // Restores the scroll position saved in onDestroyView before update fills the panes.
        ScrollPosition.restore(mModel.scrollPosition, mControls.itemsList);

        update();
        return mControls.container;
    }

    @Override
    public void onDestroyView() {
        // mControls is null when no view was created. Nulling it after saving the scroll position
        // makes update and showView do nothing until a new view exists.
        if (mControls != null) {
            mModel.scrollPosition = ScrollPosition.save(mControls.itemsList);
            mControls = null;
        }

        super.onDestroyView();
    }

    @Override
    protected void onActionBarUpdate(ActionBar actionBar) {
        super.onActionBarUpdate(actionBar);

        // Inflating through a Holo theme wrapper gives the action bar's search view that theme's
        // styling.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo);
        LayoutInflater inflater = LayoutInflater.from(wrapper);
        View customView = inflater.inflate(R.layout.actionbar_search, null);
        SearchView searchView = (SearchView) customView.findViewById(R.id.search);
        searchView.setText(mModel.query);
        searchView.attachFragment(this, null);
        searchView.requestFocus();

        actionBar.setCustomView(customView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open group and returns to the group list only when there are several
        // groups. With a single group, which update opens by itself, or with no open group, back
        // uses the default handling.
        if (mModel.activeGroup == null || mModel.groups.size() <= 1) {
            return super.onBackPressed();
        }

        mModel.activeGroup = null;
        update();
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        return true;
    }

    /**
     * Example: results with movies and shows and no open group show the group list. Tapping a
     * group sets activeGroup and calls this again, which shows the items pane titled with the
     * group label and count.
     */
    public void update() {
        if (mControls == null) {
            return;
        }

        if (mModel.groups.size() > 0) {
            // With exactly one group the list step is skipped and that group is opened.
            if (mModel.groups.size() == 1) {
                mModel.activeGroup = mModel.groups.get(0);
            }
            if (mModel.activeGroup != null) {
                mControls.itemsTitle.setText(getGroupTitle(mModel.activeGroup));
                mActiveItemsAdapter.notifyDataSetChanged();
                showView(mControls.items);
            } else {
                mGroupsAdapter.notifyDataSetChanged();
                showView(mControls.groups);
            }
        } else if (mModel.query != null && mModel.query.length() > 0) {
            mControls.noResultsTitle.setText(mModel.query);
            showView(mControls.noResults);
        } else {
            showView(mControls.empty);
            // With no query and no results, the keyboard is raised so the user can type a search.
            Utils.showSoftKeyboard(getActivity());
        }
    }

    private void showView(View view) {
        // Staying on the current pane returns early, so no animation is replayed.
        if (mControls == null || view == mControls.container.getCurrentView()) {
            return;
        }

        // The message panes replace the old pane with a fade-out and no in-animation.
        if (view == mControls.noResults || view == mControls.empty) {
            mControls.container.setInAnimation(null);
            mControls.container.setOutAnimation(getActivity(), android.R.anim.fade_out);
        }

        if (view == mControls.groups) {
            // Going from items back to groups slides right. Arriving from any other pane just
            // fades the old pane out.
            if (mControls.container.getCurrentView() == mControls.items) {
                mControls.container.setInAnimation(getActivity(), R.anim.swap_right_dst);
                mControls.container.setOutAnimation(getActivity(), R.anim.swap_right_src);
            } else {
                mControls.container.setInAnimation(null);
                mControls.container.setOutAnimation(getActivity(), android.R.anim.fade_out);
            }
        }

        if (view == mControls.items) {
            // Opening a group from the group list slides left. From other panes the items fade in
            // with no out-animation.
            if (mControls.container.getCurrentView() == mControls.groups) {
                mControls.container.setInAnimation(getActivity(), R.anim.swap_left_dst);
                mControls.container.setOutAnimation(getActivity(), R.anim.swap_left_src);
            } else {
                mControls.container.setInAnimation(getActivity(), android.R.anim.fade_in);
                mControls.container.setOutAnimation(null);
            }
        }

        // ViewAnimator switches by child index, so each pane must be a direct child of container.
        mControls.container.setDisplayedChild(mControls.container.indexOfChild(view));
    }

    /**
     * Builds a bold label followed by a plain count. For example, three movies give the movies
     * label in bold, then " (3)". The label comes from the first asset's type, so the list must
     * not be empty, and SearchModel only adds non-empty groups. Unknown types get an empty label,
     * leaving only the count.
     */
    private CharSequence getGroupTitle(List<Asset> assets) {
        String postfix = String.format(" (%d)", assets.size());
        String prefix;

        switch (assets.get(0).getType()) {
            case Movie:
                prefix = getString(R.string.search_view_group_movies);
                break;

            case TvShow:
                prefix = getString(R.string.search_view_group_tvshows);
                break;

            case TvEpisode:
                prefix = getString(R.string.search_view_group_tvepisodes);
                break;

            default:
                prefix = "";
                break;
        }

        SpannableStringBuilder b = new SpannableStringBuilder();
        b.append(prefix, new StyleSpan(Typeface.BOLD));
        b.append(postfix, new StyleSpan(Typeface.NORMAL));
        return b;
    }

    static class Controls {
        ViewAnimator container;
        View empty;
        View noResults;
        TextView noResultsTitle;
        ListView groups;
        View items;
        TextView itemsTitle;
        ListView itemsList;
    }

    /**
     * Shows one row per result group and opens a group when it is tapped. It holds a copy of
     * mModel.groups that is refreshed only in notifyDataSetChanged.
     */
    private class GroupsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private List<List<Asset>> groups = Collections.emptyList();

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public List<Asset> getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<Asset> data = getItem(position);
            return SearchGroupItem.inflater.convert(convertView, parent).update(data, getGroupTitle(data));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening goes through update, which slides over to the items pane.
            mModel.activeGroup = getItem(position);
            update();
        }

        @Override
        public void notifyDataSetChanged() {
            this.groups = new ArrayList<>(mModel.groups);
            super.notifyDataSetChanged();
        }
    }
}
