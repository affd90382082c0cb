/*
 * Holds the sign-in screen's state and describes the screen to the controller: its fragment,
 * title, icon, menu entry and tracking label.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

public class SignInModel extends SignModel
{
    public String login = "";
    public String password = "";

    public SignInModel()
    {
        // The login field starts with the last email kept in Preferences; the password stays
        // empty.
        login = Preferences.self.getLastEmail();
    }

    @Override
    public SignInModel set(ScreenModel modelToAuth, Action action)
    {
        // Narrows the return type so that new SignInModel().set(...) can be passed straight to the
        // controller.
        return (SignInModel)super.set(modelToAuth, action);
    }

    @Override
    protected ScreenFragment newFragment()
    {
        return new SignInFragment();
    }

    @Override
    public String getTitle(Controller controller)
    {
        return App.self().getString(R.string.signin_view_tab);
    }

    @Override
    public int getIcon()
    {
        return R.drawable.menu_profile;
    }

    @Override
    public MenuView.Id getMenuId()
    {
        return MenuView.Id.SignIn;
    }

    @Override
    public String getTrackingInfo()
    {
        return "Sign In";
    }
}
