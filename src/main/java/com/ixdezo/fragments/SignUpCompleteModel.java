/*
 * Carries the social credentials for the sign-up completion screen, along with the base
 * modelToAuth and action, and names the screen for the controller.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class SignUpCompleteModel extends SignModel
{
    public SocialCredentials credentials;

    /**
     * The extra credentials parameter makes this an overload rather than an override; the base set
     * runs first, then the credentials are stored.
     */
    public SignUpCompleteModel set(ScreenModel modelToAuth, Action action, SocialCredentials credentials)
    {
        super.set(modelToAuth, action);
        this.credentials = credentials;
        return this;
    }

    @Override
    protected ScreenFragment newFragment()
    {
        return new SignUpCompleteFragment();
    }

    @Override
    public String getTitle(Controller controller)
    {
        return App.self().getString(R.string.signup_complete_header);
    }

    @Override
    public String getTrackingInfo()
    {
        return "Sign Up Complete";
    }
}
