/*
 * Describes the settings screen: it creates SettingsFragment, takes its title from string
 * resources, requires sign-in and reports "Settings" as its tracking label.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class SettingsModel extends ScreenModel {
    @Override
    protected ScreenFragment newFragment() {
        return new SettingsFragment();
    }

    @Override
    public String getTitle(Controller controller) {
        return App.self().getString(R.string.settings_title);
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public String getTrackingInfo() {
        return "Settings";
    }
}
