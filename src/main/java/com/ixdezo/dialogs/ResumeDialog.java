/*
 * A borderless platform dialog with resume and restart buttons, where backing out counts as
 * Cancel. Each of the three outcomes goes through handleResult, which closes the dialog and then
 * reports the choice. All wiring happens in the constructor, so an instance can be shown as soon
 * as it is built.
 */
package com.ixdezo.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.analytics.Trackable;

public class ResumeDialog extends android.app.Dialog implements Trackable {
    public static enum Result {
        Cancel, Resume, Restart
    }

    public interface Callback {
        void onResumePopupResult(Result result);
    }

    private Callback    mCallback;

    public ResumeDialog(Context context, Callback callback) {
        super(context, R.style.Theme_Dialog_Borderless);

        mCallback = callback;

        setContentView(R.layout.dialog_resume);

        // Labels the window with the same string used for tracking.
        getWindow().getDecorView().setContentDescription(getTrackingInfo());

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleResult(Result.Cancel);
            }
        });
        findViewById(R.id.resume_popup_resume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleResult(Result.Resume);
            }
        });
        findViewById(R.id.resume_popup_restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleResult(Result.Restart);
            }
        });
    }

    private void handleResult(Result result) {
        // Dismissing does not fire the cancel listener, so a button choice is reported exactly
        // once and never also as Cancel.
        dismiss();
        if (mCallback != null) mCallback.onResumePopupResult(result);
    }

    @Override
    public String getTrackingInfo()
    {
        return "Dialog Resume";
    }
}
