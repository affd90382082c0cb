/*
 * Base fragment bound to one model. On attach it takes the activity as its Controller and reads
 * the model from the arguments set by Model.getFragment. If the options menu has a search item,
 * its action view is wired to this fragment. Search requests are then routed to it: a collapsed
 * view expands, and an expanded view runs the search.
 */
package com.ixdezo.fragments.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixdezo.R;
import com.ixdezo.views.SearchView;

public abstract class ModelFragment<T extends Model> extends Fragment {

    static final String MODEL_KEY = "model";

    protected Controller mController;
    protected T mModel;
    private SearchView mSearchView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement Controller.
        mController = (Controller) activity;
        // Read again on every attach from the arguments that Model.getFragment filled under
        // MODEL_KEY.
        mModel = (T) getArguments().getSerializable(MODEL_KEY);
    }

    @Override
    public void onDetach() {
        // Cleared so a detached fragment does not hold the activity.
        mController = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final MenuItem item = menu.findItem(R.id.search);
        if (null != item) {
            mSearchView = (SearchView) item.getActionView();
            mSearchView.attachFragment(this, item);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onSearchRequested() {
        boolean result = false;
        if (mSearchView != null) {
            // Returns true whenever a search view exists, whether it expanded or searched.
            if (mSearchView.isActionViewExpanded()) {
                mSearchView.search();
            } else {
                mSearchView.expandActionView();
            }
            result = true;
        }
        return result;
    }

    public T getModel() {
        return mModel;
    }

    public Controller getController() {
        return mController;
    }

    /**
     * Default leaves the back press unconsumed.
     */
    public boolean onBackPressed() {
        return false;
    }
}
