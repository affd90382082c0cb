/*
 * Base for serializable models that build their own fragment. getFragment stores the model itself
 * in the arguments under the key that ModelFragment reads back in onAttach.
 */
package com.ixdezo.fragments.base;

import android.os.Bundle;

import com.ixdezo.api.ixdeZo.analytics.Trackable;

import java.io.Serializable;

public abstract class Model implements Cloneable, Serializable, Trackable {

    public ModelFragment getFragment() {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ModelFragment.MODEL_KEY, this);
        // Subclasses create the concrete fragment; the arguments are attached here, after
        // creation.
        final ModelFragment fragment = newFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected abstract ModelFragment newFragment();
}
