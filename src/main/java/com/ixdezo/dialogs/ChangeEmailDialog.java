/*
 * Collects a new email address in a blank field and passes it to the callback only after Validator
 * accepts it. The positive button gets a null listener in the builder and is rewired in
 * onDialogReady, so the dialog stays open while validation fails.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.controls.EditText;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.Validator;

public class ChangeEmailDialog extends Dialog implements View.OnClickListener {
    private Callback        mCallback;
    private Controller      mController;
    private EditText        mNewEmail;

    public interface Callback {
        void onEmailChanged(String value);
    }

    public ChangeEmailDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mCallback   = callback;
        mController = controller;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater  inflater = LayoutInflater.from(context);
        View            content  = inflater.inflate(R.layout.dialog_change_email, null);

        mNewEmail = (EditText)content.findViewById(R.id.email_new);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.change_dialog_email_title)
                .setView(content)
                .setNegativeButton(R.string.change_dialog_cancel, null)
                .setPositiveButton(R.string.change_dialog_submit, null)
                .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // Cleared on every show because the base class reuses the same AlertDialog and views
        // across shows.
        mNewEmail.setText("");
        // Replacing the button's own listener skips AlertDialog's automatic dismiss, and it can
        // only happen here because the buttons exist only after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String  newEmail = mNewEmail.getText().toString();

        // Only a result of 0 closes the dialog; any other value leaves it open with the typed text
        // intact.
        if (Validator.self.validateEmail(mController, newEmail, Validator.Action.Toast) == 0) {
            mDialog.dismiss();
            // Runs after dismissing; mCallback is not null-checked, so a callback is required.
            mCallback.onEmailChanged(newEmail);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangeEmail";
    }
}
