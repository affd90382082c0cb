/*
 * Shows a PIN prompt and, when the entered text matches a string resource, saves an admin flag in
 * the "api.ixdezo" preferences file. The static helpers read and write that flag under a key and
 * default that also come from resources, so they work without a dialog instance. Positive-button
 * clicks go to onClick, and every dismissal, whether after a correct PIN or after backing out,
 * runs the optional callback so the caller can check areAdminPrivilegesEnabled again.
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
import com.ixdezo.controls.EditText;
import com.ixdezo.fragments.base.Controller;

public class AdminPrivileges extends Dialog implements android.content.DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    private Controller      mController;
    private Runnable        mCallback;
    private EditText        mEdit;

    /**
     * Resolved once at class load through App.self(), so the application object must exist before
     * this class is first touched.
     */
    private static final String ADMIN_KEY = App.self().getString(R.string.api_ixdezo_admin_key);
    private static final boolean ADMIN_DEFAULT = App.self().getResources().getBoolean(R.bool.api_ixdezo_admin_default);
    private static final String PIN_CODE = App.self().getString(R.string.api_ixdezo_admin_pin);

    private AdminPrivileges(Controller controller, Runnable callback) {
        super(controller.getActivity());
        mCallback   = callback;
        mController = controller;
    }

    public static void show(Controller controller, Runnable callback) {
        new AdminPrivileges(controller, callback).show();
    }

    public static boolean areAdminPrivilegesEnabled() {
        SharedPreferences preferences = App.self().getSharedPreferences("api.ixdezo", Context.MODE_PRIVATE);
        // Until a correct PIN has been entered, the result is the resource default, not false.
        return preferences.getBoolean(ADMIN_KEY, ADMIN_DEFAULT);
    }

    public static void enableAdminPrivileges() {
        // commit() writes synchronously, so a read right after this returns true.
        App.self().getSharedPreferences("api.ixdezo", Context.MODE_PRIVATE).edit().putBoolean(ADMIN_KEY, true).commit();
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog Admin Privileges";
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater  inflater    = LayoutInflater.from(context);
        View            content     = inflater.inflate(R.layout.dialog_content_edit, null);

        mEdit = (EditText)content.findViewById(R.id.edit);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.adminPrivileges_title)
                .setMessage(R.string.adminPrivileges_message)
                .setView(content)
                .setPositiveButton(R.string.adminPrivileges_submit, AdminPrivileges.this)
                .create();
        // Set on the built dialog so the callback fires however the dialog closes.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An exact, case-sensitive comparison of the whole field, with no trimming.
        if (mEdit.getText().toString().equals(PIN_CODE)) {
            enableAdminPrivileges();
            dialog.dismiss();
        }
        else mController.toast().text(R.string.adminPrivileges_error).show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (mCallback != null) mCallback.run();
    }
}
