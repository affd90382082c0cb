/*
 * Wraps a ProgressDialog that shows the progress_title message and exposes it as an AsyncCallback
 * whose run() closes it. The dialog can be cancelled only when a cancel Runnable is supplied, and
 * that runnable then runs on cancel. cancel and dismiss set the dialog to null after the first
 * call, so repeated calls do nothing.
 */
package com.ixdezo.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.fragments.base.Controller;

public class Progress extends AsyncCallback {
    private ProgressDialog mDialog;

    private Progress(ProgressDialog dialog) {
        mDialog = dialog;
    }

    public static Progress show(Controller controller) {
        return show(controller, false, null);
    }

    public static Progress show(Controller controller, final Runnable runnable) {
        // Passing a runnable makes the dialog cancelable with the back key; null gives the same
        // non-cancelable dialog as show(controller).
        return show(controller, runnable != null, runnable);
    }

    private static Progress show(Controller controller, boolean cancelable, final Runnable runnable) {
        // The Holo wrapper gives the spinner the platform Holo look whatever the activity theme
        // is.
        Context         context = new ContextThemeWrapper(controller.getActivity(), android.R.style.Theme_Holo);
        ProgressDialog  dialog  = ProgressDialog.show(context, "", context.getString(R.string.progress_title));

        dialog.setCancelable(cancelable);
        // A touch outside never cancels, even when back-cancel is allowed.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (runnable != null) runnable.run();
            }
        });

        dialog.getWindow().getDecorView().setContentDescription("Dialog Progress");

        Progress        progress = new Progress(dialog);
        // The dialog is already showing; this counts as the first pending operation, which callers
        // later pair with endAsync.
        progress.startAsync();

        return progress;
    }

    public void cancel() {
        try
        {
            if (mDialog != null) {
                // cancel fires the OnCancelListener, so the cancel runnable runs; dismiss does not
                // fire it.
                mDialog.cancel();
                mDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try
        {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Overrides AsyncCallback's run to close the dialog without running the cancel runnable.
        dismiss();
    }
}
