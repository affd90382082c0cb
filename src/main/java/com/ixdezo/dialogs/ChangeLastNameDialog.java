/*
 * Edits the active profile's last name with the same flow as the first-name dialog. The field is
 * prefilled from Profile.active() on every show, the positive button validates, and the text
 * reaches the callback only when Validator returns 0. The positive listener is attached after show
 * so invalid input keeps the dialog open.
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

public class ChangeLastNameDialog extends Dialog implements View.OnClickListener {
    private Controller      mController;
    private Callback        mCallback;
    private EditText        mEdit;

    public interface Callback {
        public void onLastNameChanged(String value);
    }
    public ChangeLastNameDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mCallback   = callback;
        mController = controller;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater  inflater = LayoutInflater.from(context);
        View            content  = inflater.inflate(R.layout.dialog_change_last_name, null);

        mEdit = (EditText)content.findViewById(R.id.edit);

        return new AlertDialog.Builder(context)
            .setTitle(R.string.change_dialog_last_name_title)
            .setView(content)
            .setNegativeButton(R.string.change_dialog_cancel, null)
            .setPositiveButton(R.string.change_dialog_submit, null)
            .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // Reset from the profile on every show, since the AlertDialog and this field are reused
        // across shows.
        mEdit.setText(Profile.active().getLastName());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String  lastName = mEdit.getText().toString();

        if (Validator.self.validateLastName(mController, lastName, Validator.Action.Toast) == 0) {
            // Goes through the base dismiss, which catches and logs any exception from closing, so
            // the callback below still runs.
            dismiss();
            // Not null-checked; callers must supply a callback.
            mCallback.onLastNameChanged(lastName);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangeLastName";
    }
}
