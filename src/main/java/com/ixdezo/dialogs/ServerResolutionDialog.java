/*
 * Asks the user for a phone number and asks the ixdeZo API to resolve a server for it, keeping a
 * stored flag that says whether this step is still pending. Callers read or write that flag
 * through the two static helpers, which share the "api.ixdezo" preferences file and the
 * "server_resolution_needed" key. onDialogReady rewires the positive button so a click runs
 * onClick without closing the dialog, and only a successful lookup clears the flag and dismisses.
 * Cancelling reports false to the callback.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.IxdeZoApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.controls.EditText;
import com.ixdezo.fragments.base.Controller;

public class ServerResolutionDialog extends Dialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public interface Callback {
        void onResolutionResult(boolean success);
    }

    private Callback mCallback;
    private Controller mController;
    private EditText mEdit;

    private ServerResolutionDialog(Controller controller, Callback callback) {
        super(controller.getActivity());

        mCallback = callback;
        mController = controller;
    }

    public static void show(Controller controller, Callback callback) {
        new ServerResolutionDialog(controller, callback).show();
    }

    /**
     * Reads the flag from the "api.ixdezo" preferences. It is false when it was never written.
     */
    public static boolean isServerResolutionNeeded() {
        return App.self().getSharedPreferences("api.ixdezo", Context.MODE_PRIVATE)
            .getBoolean("server_resolution_needed", false);
    }

    public static void setServerResolutionNeeded(boolean serverResolutionNeeded) {
        SharedPreferences sp = App.self().getSharedPreferences("api.ixdezo", Context.MODE_PRIVATE);
        // commit writes synchronously, so a read through isServerResolutionNeeded right after this
        // sees the new value.
        sp.edit().putBoolean("server_resolution_needed", serverResolutionNeeded).commit();
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog Server Resolution";
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_content_edit, null);
        mEdit = (EditText)content.findViewById(R.id.edit);

        return new AlertDialog.Builder(context)
            .setMessage(R.string.serverResolution_message)
            .setView(content)
            .setPositiveButton(R.string.serverResolution_submit, this)
            .setOnCancelListener(this)
            .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // Touching outside no longer cancels the dialog, so a stray tap does not report a false
        // result through onCancel.
        dialog.setCanceledOnTouchOutside(false);
        // The button's own handler would dismiss the dialog on every click; this one leaves that to onClick.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the DialogInterface handler with the positive button code, so the
                // button still runs the same lookup path.
                ServerResolutionDialog.this.onClick(mDialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String phoneNumber = mEdit.getText().toString();
        // An empty entry does nothing: no request is sent and the dialog stays open.
        if (phoneNumber.length() != 0) {
            final Progress progress = Progress.show(mController);

            IxdeZoApi.self.resolveServer(phoneNumber, new ApiCallback() {
                @Override
                public void on(Result result) {
                    // On success the flag is cleared, the dialog closed and true reported to a
                    // callback if there is one. A failed lookup leaves the flag set and the dialog
                    // open for another number. The progress indicator is dismissed either way.
                    if (result.success()) {
                        setServerResolutionNeeded(false);
                        dismiss();
                        if (mCallback != null) mCallback.onResolutionResult(true);
                    }
                    progress.dismiss();
                }
            });
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports false to a callback if one is set and closes the dialog; the stored
        // flag is left as it was.
        if (mCallback != null) {
            mCallback.onResolutionResult(false);
        }

        dismiss();
    }
}
