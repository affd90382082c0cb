/*
 * Asks a user who must authenticate whether to sign in or sign up, and reports the choice as a
 * Result. Callers either pass their own Callback or use the ScreenModel overload. That overload's
 * ShowModelCallback opens the matching sign-in or sign-up screen for the model that needs
 * authentication, using the given History value.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdezo.R;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.SignModel;
import com.ixdezo.fragments.SignUpModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;

public class SignInDialog extends Dialog implements DialogInterface.OnClickListener {
    public enum Result {
        SignIn,
        SignUp
    }

    public interface Callback {
        void onSignInDialogResult(Result result);
    }

    private Callback mCallback;

    private SignInDialog(Controller controller, Callback callback) {
        super(controller.getActivity());

        mCallback = callback;
    }

    public static void show(Controller controller, Callback callback) {
        new SignInDialog(controller, callback).show();
    }

    public static void show(Controller controller, ScreenModel modelToAuth, History modelHistory) {
        show(controller, new ShowModelCallback(controller, modelToAuth, modelHistory));
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog Sign In";
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        // The negative button carries the sign-in label and the positive button the sign-up label;
        // onClick depends on this placement.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.login_popup_message1)
                .setNegativeButton(R.string.login_popup_sign_in, this)
                .setPositiveButton(R.string.login_popup_sign_up, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            // Only the positive button maps to SignUp; any other which value, such as the negative
            // button, maps to SignIn.
            mCallback.onSignInDialogResult(which == DialogInterface.BUTTON_POSITIVE ? Result.SignUp : Result.SignIn);
        }
        dismiss();
    }

    private static class ShowModelCallback implements Callback {
        private Controller mController;
        private ScreenModel mModelToAuth;
        private History mModelHistory;

        ShowModelCallback(Controller controller, ScreenModel modelToAuth, History modelHistory) {
            mController = controller;
            mModelToAuth = modelToAuth;
            mModelHistory = modelHistory;
        }

        @Override
        public void onSignInDialogResult(Result result) {
            // Both models get the screen that needs authentication and a null second argument. The
            // controller then shows the chosen model with the stored History value.
            final SignModel model = (result == Result.SignIn ?
                    new SignInModel().set(mModelToAuth, null) :
                    new SignUpModel().set(mModelToAuth, null));

            mController.show(model, mModelHistory);
        }
    }
}
