/*
 * Describes the forgot-password screen: it creates ForgotPasswordFragment, reuses the profile
 * title and holds the typed email.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class ForgotPasswordModel extends ScreenModel {
    /**
     * Starts empty, so the field is blank when the screen first opens.
     */
    public String email = "";

    @Override
    protected ScreenFragment newFragment() {
        return new ForgotPasswordFragment();
    }

    @Override
    public String getTitle(Controller controller) {
        return App.self().getString(R.string.profile_title);
    }

    @Override
    public String getTrackingInfo() {
        return "Forgot Password";
    }
}
