/*
 * Asks for an email address and requests a password reset for it. The typed text lives in the
 * model and is saved when the view is destroyed and before each submit, so it survives the view
 * being recreated. A valid address shows a progress dialog while Profile.resetPassword runs. The
 * result then picks a toast, and on success the screen closes.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Validator;

public class ForgotPasswordFragment extends ScreenFragment<ForgotPasswordModel> implements View.OnClickListener {
    private EditText mEmail;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_forgot_password, container, false);

        mEmail = (EditText)view.findViewById(R.id.email);
        // Restores text kept from an earlier view of this screen; empty at first.
        mEmail.setText(mModel.email);

        view.findViewById(R.id.submit).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        saveToModel();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View view) {
        saveToModel();

        // Continues only when the validator returns 0; otherwise the validator shows its own toast
        // and no request is sent.
        if (Validator.self.validateEmail(mController, mModel.email, Validator.Action.Toast) == 0) {
            final Progress progress = Progress.show(mController);

            Profile.resetPassword(mModel.email, new ApiCallback() {
                @Override
                public void on(Result result) {
                    switch (result.status) {
                        case Ok: {
                            // Formats the success message with the address, then pops back to the
                            // previous screen.
                            mController.toast().text(view.getContext().getString(R.string.forgot_password_success, mModel.email)).show();
                            getFragmentManager().popBackStack();
                            break;
                        }
                        case UnknownUserId: {
                            mController.toast().text(R.string.forgot_password_email_unknown).show();
                            // Clearing the field leaves the model unchanged until the next save.
                            mEmail.setText("");
                            break;
                        }
                        default: {
                            mController.toast().text(result.error).show();
                            mEmail.setText("");
                            break;
                        }
                    }

                    // Runs after every branch, so the progress dialog closes whatever the status.
                    progress.dismiss();
                }
            });
        }
    }

    private void saveToModel() {
        mModel.email = mEmail.getText().toString();
    }
}
