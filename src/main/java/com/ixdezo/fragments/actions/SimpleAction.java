package com.ixdezo.fragments.actions;

import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;

//
// Plain action. Doesn't perform any work.
// Used in order to have some information passed back to previous screen.
//
public class SimpleAction extends Action {

    @Override
    public ActionType getType() {
        return ActionType.Simple;
    }

    /**
     * Stays open until finish is called, which hands it back to its caller.
     */
    @Override
    protected void onStart() {
        //Do nothing. to be manually finished
    }

}
