/*
 * Each screen supplies a title and its ScreenFragment. It may override the icon, which is 0 by
 * default, and the menu id. It may also override the menu title, which defaults to the title, and
 * the auth requirement, which defaults to false.
 */
package com.ixdezo.fragments.base;

import com.ixdezo.views.MenuView;

//
// Screen contract
//
public abstract class ScreenModel extends Model {

    public abstract CharSequence getTitle(final Controller controller);

    public int getIcon() {
        return 0;
    }

    public MenuView.Id getMenuId() {
        return MenuView.Id.Unknown;
    }

    public CharSequence getMenuTitle(final Controller controller) {
        return getTitle(controller);
    }

    public boolean isAuthRequired() {
        return false;
    }

    /**
     * Narrows Model's factory so each screen model yields a ScreenFragment.
     */
    protected abstract ScreenFragment newFragment();
}
