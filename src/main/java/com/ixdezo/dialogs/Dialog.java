/*
 * Base for the app's AlertDialog wrappers. Subclasses build the dialog in onCreateDialog and
 * finish setup in onDialogReady, while show applies branding, accessibility labels and analytics.
 * The AlertDialog is created on the first show and kept in mDialog, so later shows reuse the same
 * instance and views.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.Trackable;
import com.ixdezo.utilities.Branding;

public abstract class Dialog implements Trackable {
    private Context     mContext;
    protected  AlertDialog mDialog;

    protected Dialog(Context context) {
        // Every subclass dialog is built under DialogTheme through this wrapped context.
        context  = new ContextThemeWrapper(context, R.style.DialogTheme);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void show() {
        if (mDialog == null) mDialog = onCreateDialog(mContext);
        mDialog.show();
        // The window and buttons exist only after show(), so labelling, branding and onDialogReady
        // must come after it.
        mDialog.getWindow().getDecorView().setContentDescription(getTrackingInfo());

        Branding.brandAlertDialog(mDialog);

        Button  button;
        // Buttons not set on the builder come back null and are skipped.
        button  = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);if(button != null)button.setContentDescription("Positive Button");
        button  = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL); if(button != null)button.setContentDescription("Neutral Button");
        button  = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);if(button != null)button.setContentDescription("Negative Button");

        onDialogReady(mDialog);
        // Registered on every show, not only the first.
        Analytics.self.addDialog(this);
    }

    protected abstract AlertDialog onCreateDialog(Context context);
    protected       void           onDialogReady(AlertDialog dialog) {}

    public void dismiss()
    {
        try
        {
            mDialog.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
