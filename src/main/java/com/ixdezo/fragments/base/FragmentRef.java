/*
 * Serializable handle to a fragment. It keeps the integer that the fragment manager writes when it
 * stores a fragment reference in a Bundle. Later it rebuilds a Bundle with that integer to look
 * the fragment up again once the transient field is gone.
 */
package com.ixdezo.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;

public class FragmentRef implements Serializable {

    private static final String KEY = "key";

    private int mFragmentId = -1;

    private transient Fragment mFragment;

    public FragmentRef(final Fragment fragment) {
        final Bundle bundle = new Bundle();
        // putFragment requires the fragment to be in its manager; only the integer it writes under
        // KEY is kept.
        fragment.getFragmentManager().putFragment(bundle, KEY, fragment);
        mFragment = fragment;
        mFragmentId = bundle.getInt(KEY);
    }

    public Fragment get(final Controller controller) {
        if (null == mFragment) {
            final Bundle bundle = new Bundle();
            bundle.putInt(KEY, mFragmentId);
            final FragmentActivity activity = (FragmentActivity) controller.getActivity();
            // The lookup uses the activity's support fragment manager, so the controller's
            // activity must be a FragmentActivity.
            mFragment = activity.getSupportFragmentManager().getFragment(bundle, KEY);
        }
        return mFragment;
    }

}
