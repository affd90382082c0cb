/*
 * Holds the sign-up form's text across view rebuilds and names the screen to the controller.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class SignUpModel extends SignModel
{
    /**
     * Every field starts empty, never null, so the fragment's isEmpty and length checks work
     * before anything is typed; an empty phoneNumber skips SMS verification.
     */
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public String password = "";
    public String phoneNumber = "";

    @Override
    public SignUpModel set(ScreenModel modelToAuth, Action action)
    {
        // Narrows the return type for chaining.
        return (SignUpModel)super.set(modelToAuth, action);
    }

    @Override
    protected ScreenFragment newFragment()
    {
        return new SignUpFragment();
    }

    @Override
    public String getTitle(Controller controller)
    {
        return App.self().getString(R.string.profile_title);
    }

    @Override
    public String getTrackingInfo()
    {
        return "Sign Up";
    }
}
