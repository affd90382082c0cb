/*
 * Asks for the old password and a new one in two blank fields and passes both to the callback once
 * Validator accepts the pair. Both fields are wiped on every show, so a reopened dialog never
 * shows earlier input. The positive button is rewired after show so a rejected pair keeps the
 * dialog open.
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

public class ChangePasswordDialog extends Dialog implements View.OnClickListener {
    private Callback        mCallback;
    private Controller      mController;
    private EditText        mNewPassword;
    private EditText        mOldPassword;

    public interface Callback {
        void onPasswordChanged(String oldPassword, String newPassword);
    }

    public ChangePasswordDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mCallback   = callback;
        mController = controller;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater  inflater    = LayoutInflater.from(context);
        View            content     = inflater.inflate(R.layout.dialog_change_password, null);

        mOldPassword = (EditText)content.findViewById(R.id.password_old);
        mNewPassword = (EditText)content.findViewById(R.id.password_new);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.change_dialog_password_title)
                .setView(content)
                .setNegativeButton(R.string.change_dialog_cancel, null)
                .setPositiveButton(R.string.change_dialog_submit, null)
                .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // The AlertDialog is built once and reused, so without clearing here the previous entries
        // would reappear.
        mOldPassword.setText("");
        mNewPassword.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String  oldPassword = mOldPassword.getText().toString();
        String  newPassword = mNewPassword.getText().toString();

        // Validator receives both values together, so any rule that relates old and new is applied
        // there; only a 0 result closes the dialog.
        if (Validator.self.validatePassword(mController, oldPassword, newPassword, Validator.Action.Toast) == 0) {
            // The base dismiss catches and logs closing errors, so the callback still fires.
            dismiss();
            // The callback receives the text exactly as typed and must not be null.
            mCallback.onPasswordChanged(oldPassword, newPassword);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangePassword";
    }
}
