/*
 * Provides an auto-complete search field that serves as a collapsible action view. Typing runs
 * AdapterFilter, which asks for predictive suggestions asynchronously and refreshes the adapter
 * when they arrive. Pressing Enter or picking a suggestion runs a full asset search behind a
 * progress dialog. If the attached fragment is a SearchFragment the results update it in place;
 * otherwise a new search screen opens, or a toast appears when nothing is found. attachFragment
 * must come before focus clearing or searching, because both use the fragment and controller it
 * stores.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.CollapsibleActionView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.assets.Assets;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.SearchFragment;
import com.ixdezo.fragments.SearchModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ModelFragment;
import com.ixdezo.utilities.Inflater;
import com.ixdezo.utilities.Utils;

import java.util.Collections;
import java.util.List;

public class SearchView extends AutoCompleteTextView implements CollapsibleActionView, AdapterView.OnItemClickListener {
    private MenuItem       mMenuItem;
    private Controller     mController;
    private ModelFragment  mFragment;
    private Adapter mAdapter = new Adapter();

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription("AutoCompleteSearch");
        // The drop-down spans the parent's width, and showDropDown shifts it to the screen's left
        // edge.
        setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOnItemClickListener(this);
    }

    public boolean isActionViewExpanded() {
        // Returns false until attachFragment has supplied a menu item.
        return mMenuItem != null && mMenuItem.isActionViewExpanded();
    }

    public void collapseActionView() {
        if (mMenuItem != null) {
            mMenuItem.collapseActionView();
        }
    }

    public void expandActionView() {
        if (mMenuItem != null) {
            mMenuItem.expandActionView();
        }
    }

    public void attachFragment(ModelFragment fragment, MenuItem menuItem) {
        mFragment   = fragment;
        mMenuItem   = menuItem;
        mController = fragment.getController();
        // Setting the adapter also wires its filter to the typed text, then focus moves to the
        // fragment's root so no keyboard is left open.
        setAdapter(mAdapter);
        clearFocus();
    }

    @Override
    public void showDropDown() {
        int loc[] = {getLeft(), getTop()};
        // Only the array's length matters: getLocationOnScreen overwrites both starting values
        // with screen coordinates.
        getLocationOnScreen(loc);
        // A negative offset of the field's screen x puts the list at the screen's left edge, e.g.
        // a field at x=120 gives an offset of -120.
        setDropDownHorizontalOffset(-loc[0]);

        super.showDropDown();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Collapse the view before it is detached
        onActionViewCollapsed();
        super.onDetachedFromWindow();
    }

    @Override
    public void clearFocus() {

        //
        // To avoid any lingering copies of the keyboard,
        // move the focus somewhere else, so that
        // we don't keep the SearchView focused.
        //

        View view = mFragment.getView();
        if (view != null) {
            view.requestFocus();
        }
        super.clearFocus();
    }

    @Override
    public void onActionViewExpanded() {
        requestFocus();
        Utils.showSoftKeyboard(this);
    }

    @Override
    public void onActionViewCollapsed() {
        clearFocus();
        Utils.hideSoftKeyboard(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Enter is always consumed; only the first, non-repeated event searches, so holding the
        // key does not send repeated requests.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getRepeatCount() == 0) {
                search(getText().toString());
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen suggestion's text becomes the query.
        search(mAdapter.getItem(position));
    }

    public void search() {
        search(getText().toString());
    }

    private void search(final String query) {
        // A null or empty query does nothing and shows no progress dialog.
        if (query != null && query.length() != 0) {
            final Progress progress = Progress.show(mController);

            Assets.search(query, new ApiCallbackT<Assets>() {
                @Override
                public void on(ResultT<Assets> result) {

                    // When already on the search screen, its model is replaced and redrawn instead
                    // of opening another screen.
                    if (mFragment instanceof SearchFragment) {
                        SearchFragment fragment = (SearchFragment) mFragment;
                        ((SearchModel)fragment.getModel()).set(query, result.object);
                        fragment.update();
                    }
                    else if (result != null && result.object.size() > 0) {
                        // Otherwise a new search screen opens only when at least one asset came
                        // back.
                        mController.show(new SearchModel().set(query, result.object), History.Forward);
                    }
                    else {
                        mController.toast().text(R.string.search_view_empty_title).show();
                    }

                    // The progress dialog is dismissed after whichever branch ran.
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Lists suggestion strings held by its filter, so the count and items always reflect the
     * latest predictive-search response.
     */
    private static class Adapter extends BaseAdapter implements Filterable {

        private AdapterFilter mFilter;

        {
            // The instance initializer creates the filter before any adapter method can read it.
            mFilter = new AdapterFilter(this);
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public int getCount() {
            return mFilter.getItems().size();
        }

        @Override
        public String getItem(int position) {
            return mFilter.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflater.convert supplies a TextView built from the suggestion layout, given the
            // convertView and parent.
            TextView view = Inflater.convert(TextView.class, R.layout.view_search_suggestion, convertView, parent);
            view.setText(getItem(position));
            return view;
        }

    }

    /**
     * Fires predictive searches from performFiltering, which Filter runs off the UI thread.
     * Results arrive later through on(), not through FilterResults, so performFiltering returns
     * null and publishResults does nothing.
     */
    private static class AdapterFilter extends Filter implements ApiCallbackT<List<String>> {
        private static final int MIN_QUERY_LENGTH = 3;
        private static final int MAX_ITEMS        = 10;

        private List<String> mItems = Collections.emptyList();
        private Adapter      mAdapter;

        private AdapterFilter(Adapter adapter) {
            mAdapter = adapter;
        }

        private List<String> getItems() {
            return mItems;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Text shorter than three characters sends no request, and the previous suggestions
            // remain.
            if (constraint != null && constraint.length() >= MIN_QUERY_LENGTH) {
                Assets.predictiveSearch(constraint.toString(), MAX_ITEMS, this);
            }
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }

        @Override
        public void on(ResultT<List<String>> result) {
            // Replaces the list outright and notifies the adapter, so the drop-down redraws with
            // the new suggestions.
            mItems = result.object;
            mAdapter.notifyDataSetChanged();
        }
    }
}
