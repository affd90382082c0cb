/*
 * Base for screen models that carry a pending modelToAuth and action through authentication; set
 * stores both and returns this.
 */
package com.ixdezo.fragments;

import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ScreenModel;

public abstract class SignModel extends ScreenModel
{
    public ScreenModel modelToAuth;
    public Action action;

    protected SignModel set(ScreenModel modelToAuth, Action action)
    {
        this.modelToAuth = modelToAuth;
        this.action = action;
        return this;
    }
}
