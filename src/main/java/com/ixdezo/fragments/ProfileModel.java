/*
 * Holds the profile screen's state that outlives its fragment: the selected tab, each tab's load
 * progress and its loaded list. It also supplies the title, menu entry, icon and tracking label,
 * and it marks the screen as needing sign-in.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

import java.util.Collections;
import java.util.List;

public class ProfileModel extends ScreenModel {
    /**
     * Default tab. ProfileFragment clicks the view with this id when it builds its content.
     */
    public int selectedTab = R.id.my_activity;
    /**
     * Stays 0 until that tab's single load finishes and sets it to LAST_PAGE_REACHED.
     */
    public int myActivityPagesLoaded = 0;
    public int friendsActivityPagesLoaded = 0;
    /**
     * Starts as an empty list, so the adapters report size 0 before their first load.
     */
    public List<SocialRecord> myActivity = Collections.emptyList();
    public List<Subscriber> friendsActivity = Collections.emptyList();

    @Override
    protected ScreenFragment newFragment() {
        return new ProfileFragment();
    }

    @Override
    public String getTitle(Controller controller) {
        return App.self().getString(R.string.profile_title);
    }

    @Override
    public String getMenuTitle(Controller controller) {
        Profile profile = Profile.active();
        // The menu shows the user's name once logged in, and the generic profile title otherwise.
        return profile.isLoggedIn() ? profile.getName() : App.self().getString(R.string.profile_title);
    }

    @Override
    public int getIcon() {
        return R.drawable.menu_profile;
    }

    @Override
    public MenuView.Id getMenuId() {
        return MenuView.Id.Profile;
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public String getTrackingInfo() {
        return "Profile";
    }
}
