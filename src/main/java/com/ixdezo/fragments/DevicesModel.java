/*
 * Describes the devices screen: it creates DevicesFragment, supplies its title, menu icon, menu
 * entry and tracking name, and carries an optional action.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

public class DevicesModel extends ScreenModel {
    /**
     * Null for plain browsing; when set, DevicesFragment finishes it with the first API result,
     * then clears it and pops the screen.
     */
    public Action action;

    /**
     * Call before the screen is shown; returns this for chaining.
     */
    public DevicesModel set(Action action) {
        this.action = action;
        return this;
    }

    @Override
    protected ScreenFragment newFragment() {
        return new DevicesFragment();
    }

    @Override
    public CharSequence getTitle(Controller controller) {
        return App.self().getString(R.string.devices_title);
    }

    @Override
    public int getIcon() {
        return R.drawable.menu_remote;
    }

    @Override
    public MenuView.Id getMenuId() {
        return MenuView.Id.Devices;
    }

    @Override
    public String getTrackingInfo() {
        return "Devices";
    }
}
