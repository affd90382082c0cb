/*
 * Tells the active user their account still needs validating, offers to resend the validation
 * email, and runs an optional Runnable whenever the dialog goes away.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.fragments.base.Controller;

public class ValidateDialog extends Dialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private Runnable mCallback;
    private Controller mController;

    private ValidateDialog(Controller controller, Runnable callback) {
        super(controller.getActivity());

        mCallback = callback;
        mController = controller;
    }

    public static void show(Controller controller, Runnable callback) {
        new ValidateDialog(controller, callback).show();
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog Validate";
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        Profile profile = Profile.active();
        // The message is a format string filled with the active profile's name and user id.
        String message = mController.getActivity().getString(
            R.string.validate_message,
            profile.getName(),
            profile.getUserId());

        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.validate_resend, this)
            .create();
        // The dismiss listener fires after a resend click, which calls dismiss, as well as for any
        // other way the dialog closes, so the Runnable runs on every close path.
        alertDialog.setOnDismissListener(this);
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The resend is started with no result handler, so its outcome is not shown here.
        Profile.active().resendValidationEmail();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.run();
        }
    }
}
