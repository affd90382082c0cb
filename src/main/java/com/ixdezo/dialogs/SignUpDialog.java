/*
 * Offers a choice between signing in and resetting the password, and hands the choice to a
 * Callback as a Result. The show overload that takes an email builds a DefaultCallback. On
 * ResetPassword it starts a password reset for that email and reports the API outcome in a toast.
 * On SignIn it replaces the current screen with a sign-in screen prefilled with the email, the
 * model needing authentication and the follow-up action.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.fragments.SignInModel;
import com.ixdezo.fragments.base.Action;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;

public class SignUpDialog extends Dialog implements DialogInterface.OnClickListener {
    public enum Result {
        SignIn,
        ResetPassword
    }

    public interface Callback {
        void onSignUpDialogResult(Result result);
    }

    private Callback mCallback;

    private SignUpDialog(Controller controller, Callback callback) {
        super(controller.getActivity());

        mCallback = callback;
    }

    public static void show(Controller controller, Callback callback) {
        new SignUpDialog(controller, callback).show();
    }

    public static void show(Controller controller, String email, ScreenModel modelToAuth, Action action) {
        show(controller, new DefaultCallback(controller, email, modelToAuth, action));
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog Sign Up";
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        // Negative is the sign-in button and positive the reset button; onClick relies on this
        // placement.
        return new AlertDialog.Builder(context)
            .setMessage(R.string.signup_popup_message)
            .setNegativeButton(R.string.signup_popup_login, this)
            .setPositiveButton(R.string.signup_popup_reset, this)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // mCallback is used without a null check, so show needs a non-null callback. The positive
        // button maps to ResetPassword and any other value to SignIn.
        mCallback.onSignUpDialogResult(which == DialogInterface.BUTTON_POSITIVE ? Result.ResetPassword : Result.SignIn);
        dismiss();
    }

    private static class DefaultCallback implements Callback, ApiCallback {
        private Controller mController;
        private String mEmail;
        private ScreenModel mModelToAuth;
        private Action mAction;

        private DefaultCallback(Controller controller, String email, ScreenModel modelToAuth, Action action) {
            mController = controller;
            mEmail = email;
            mModelToAuth = modelToAuth;
            mAction = action;
        }

        @Override
        public void onSignUpDialogResult(Result result) {
            if (result == Result.ResetPassword) {
                // This object is also the ApiCallback, so the reset outcome arrives in the on
                // method below.
                Profile.resetPassword(mEmail, this);
            } else {
                SignInModel model = new SignInModel().set(mModelToAuth, mAction);
                model.login = mEmail;
                // The sign-in screen is shown with History.Replace, and its login field is
                // prefilled with the same email.
                mController.show(model, History.Replace);
            }
        }

        @Override
        public void on(com.ixdezo.api.ixdeZo.base.Result result) {
            if (result.success()) {
                // On success the message is a format string filled with the email that was reset;
                // on failure the API's error text is shown as it is.
                mController.toast().text(mController.getActivity().getString(R.string.forgot_password_success, mEmail)).show();
            } else {
                mController.toast().text(result.error).show();
            }
        }
    }
}
