/*
 * Hosts every screen in one fragment container beside a side menu, and acts as the Controller that
 * screens and dialogs call to open other screens. show() sends signed-out users to sign-in when a
 * screen needs it, reshapes the support back stack according to the History value, commits the
 * screen's fragment and selects its menu item. onBackStackChanged selects the menu item again
 * whenever the stack moves. Back and search presses go to the top screen first, and the activity
 * handles them only when the screen declines.
 */
package com.ixdezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.social.FacebookApi;
import com.ixdezo.controls.KeyboardWatcher;
import com.ixdezo.dialogs.SignInDialog;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ModelFragment;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.views.MenuView;

import dev.matrix.utilities.FloatToast;

/**
 * Screen host: the side menu beside one screen container. Screens are shown through show() and
 * kept on the support back stack.
 */
public class MainActivity extends FragmentActivity implements Controller, FragmentManager.OnBackStackChangedListener {

    private MenuView mMenuView;
    private KeyboardWatcher mKeyboardWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One watcher per activity, on the content view; screens reach it through
        // getKeyboardWatcher().
        mKeyboardWatcher = new KeyboardWatcher(findViewById(android.R.id.content));
        mMenuView = ((MenuView) findViewById(R.id.menu)).initialize(this);
        // Registered in onCreate, so every later change of the back stack, including after
        // recreation, keeps the menu selection in step.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState == null) {
            mMenuView.selectDefaultItem();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FloatToast.Builder toast() {
        return App.self().toast();
    }

    @Override
    public KeyboardWatcher getKeyboardWatcher() {
        return mKeyboardWatcher;
    }

    @Override
    public void show(ScreenModel model, History history) {
        // A signed-out user is asked to sign in first; the sign screen shows the model afterwards.
        if (model.isAuthRequired() && !Profile.active().isLoggedIn()) {
            SignInDialog.show(this, model, history);
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        // Example: Forward over two stacked screens adds the new one as a third entry. Clear
        // empties the stack, and the new screen becomes the root with no entry of its own.
        switch (history) {
            case Clear:
                // The screens leaving now use clear_stack_exit; the new screen resets the flag.
                ScreenFragment.sDisableExitAnimation = true;
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The Immediate
                // variant runs now, so the replace below already sees the emptied stack.
                manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case Replace:
                // The new screen takes the top screen's place; a root screen is replaced in place.
                if (manager.getBackStackEntryCount() == 0) {
                    // Switching to Clear keeps the new root off the back stack. Without it, Back
                    // from the root would pop the entry and leave the container empty.
                    history = History.Clear;
                } else {
                    manager.popBackStackImmediate();
                }
                break;
            default:
                break;
        }

        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.screen, model.getFragment());
        // Every history but Clear records an entry, so Back returns to the screen that was on top
        // before.
        if (history != History.Clear) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        Analytics.self.addView(model);

        // Selected right away. onBackStackChanged later selects again from whichever fragment ends
        // up on top.
        mMenuView.setSelectedItem(model.getMenuId());
    }

    @Override
    public void onBackStackChanged() {
        // Keeps the menu selection on the screen that is now on top, e.g. after Back.
        ModelFragment screen = getScreen();
        if (screen != null) {
            // The model is cast to ScreenModel, so every fragment placed in R.id.screen must carry
            // one.
            mMenuView.setSelectedItem(((ScreenModel) screen.getModel()).getMenuId());
        }
    }

    @Override
    public void onBackPressed() {
        ModelFragment screen = getScreen();
        // A screen that returns true has consumed Back. With no screen, or when the screen
        // declines, the default pops the stack or finishes.
        if (screen == null || !screen.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        ModelFragment screen = getScreen();
        // When no screen is shown, search is declined by returning false.
        return screen != null && screen.onSearchRequested();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments' own requests are routed by super; Facebook's sign-in answers with code 1.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookApi.self.onActivityResult(requestCode, resultCode, data);
    }

    private ModelFragment getScreen() {
        // After a pop this is the restored screen; before the first commit it is null.
        return (ModelFragment) getSupportFragmentManager().findFragmentById(R.id.screen);
    }
}
