/*
 * Edits the active profile's first name. The field is refilled from Profile.active() on every
 * show, and the entered text reaches the callback only when Validator returns 0. The positive
 * button's listener is attached after show, so failed validation leaves the dialog open.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.EditText;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.Validator;

public class ChangeFirstNameDialog extends Dialog implements View.OnClickListener {
    private Controller      mController;
    private Callback        mCallback;
    private EditText        mEdit;

    public interface Callback {
        void onFirstNameChanged(String value);
    }
    public ChangeFirstNameDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mController = controller;
        mCallback   = callback;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater  inflater = LayoutInflater.from(context);
        View            content  = inflater.inflate(R.layout.dialog_change_first_name, null);

        mEdit = (EditText)content.findViewById(R.id.edit);

        return new AlertDialog.Builder(context)
            .setTitle(R.string.change_dialog_first_name_title)
            .setView(content)
            .setNegativeButton(R.string.change_dialog_cancel, null)
            .setPositiveButton(R.string.change_dialog_submit, null)
            .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // Refilling here rather than in onCreateDialog means a reopened dialog drops unsaved edits
        // and shows the current profile value.
        mEdit.setText(Profile.active().getFirstName());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String  firstName = mEdit.getText().toString();

        // Nothing is shown here on failure; any feedback comes from Validator, which receives the
        // controller and Action.Toast.
        if (Validator.self.validateFirstName(mController, firstName, Validator.Action.Toast) == 0) {
            mDialog.dismiss();
            // Not null-checked, so the constructor must receive a callback.
            mCallback.onFirstNameChanged(firstName);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangeFirstName";
    }
}
