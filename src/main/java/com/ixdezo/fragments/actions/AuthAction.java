/*
 * Shows the sign-in dialog when started and, on the user's choice, opens either the sign-in or the
 * sign-up screen forward in history, handing this action to the new model.
 */
package com.ixdezo.fragments.actions;

import com.ixdezo.dialogs.SignInDialog;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.SignUpModel;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.ActionType;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;

public class AuthAction extends Action implements SignInDialog.Callback {

    @Override
    public ActionType getType() {
        return ActionType.Auth;
    }

    @Override
    protected void onStart() {
        // The dialog reports back through onSignInDialogResult on this action; nothing here calls
        // finish.
        SignInDialog.show(getController(), this);

    }

    @Override
    public void onSignInDialogResult(final SignInDialog.Result result) {
        ScreenModel model = null;
        switch (result) {
            case SignIn:
                model = new SignInModel().set(null, this);
                break;

            case SignUp:
                model = new SignUpModel().set(null, this);
                break;
        }
        getController().show(model, History.Forward);
    }

}
