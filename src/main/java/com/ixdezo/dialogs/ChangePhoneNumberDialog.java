/*
 * Lets the user enter or edit the profile's phone number in a PhoneEditText and reports the value
 * once Validator accepts it. The field is filled from Profile.active() when the dialog is built.
 * The title uses the edit wording for a validated profile and the enter wording otherwise.
 * Validation runs on the rewired positive button, so a failure keeps the dialog open.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.PhoneEditText;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.Validator;

public class ChangePhoneNumberDialog extends Dialog implements View.OnClickListener {
    private Callback            mCallback;
    private Controller          mController;
    private PhoneEditText       mNewValue;

    public interface Callback {
        void onPhoneNumberChanged(String value);
    }

    public ChangePhoneNumberDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mCallback   = callback;
        mController = controller;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        Profile         profile     = Profile.active();
        LayoutInflater  inflater    = LayoutInflater.from(context);
        View            content     = inflater.inflate(R.layout.dialog_change_phone_number, null);

        mNewValue = (PhoneEditText)content.findViewById(R.id.new_value);
        // Filled only in onCreateDialog, which the base runs once, so later shows keep whatever
        // was last typed instead of reading the profile again.
        mNewValue.setPhone(profile.getPhoneNumber());
        // Puts the cursor after the prefilled text so the user can append to it or delete from the
        // end.
        mNewValue.setSelection(mNewValue.getText().length());

        return new AlertDialog.Builder(context)
                .setTitle(profile.isValidated() ? R.string.change_dialog_phone_number_title_edit : R.string.change_dialog_phone_number_title_enter)
                .setView(content)
                .setNegativeButton(R.string.change_dialog_cancel, null)
                .setPositiveButton(R.string.change_dialog_submit, null)
                .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The value validated and reported comes from getPhone, not from the raw getText of the
        // field.
        String  phoneNumber = mNewValue.getPhone();

        if (Validator.self.validatePhoneNumber(mController, phoneNumber, Validator.Action.Toast) == 0) {
            mDialog.dismiss();
            mCallback.onPhoneNumberChanged(phoneNumber);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangePhoneNumber";
    }
}
