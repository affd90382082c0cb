/*
 * Asks the active user for the code sent by SMS to their phone number, and reports one of three
 * outcomes to a Callback when the dialog closes. The outcome lives in mResult: the click listeners
 * set it before dismissing, and onDismiss hands it over. It starts as Canceled, so closing any
 * other way reports Canceled. onDialogReady rewires the verify and resend buttons so their network
 * calls run while the dialog stays open, with a Progress indicator shown until each answer
 * arrives. Tapping the phone number asks to change it.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.EditText;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.Controller;

public class VerifySmsComplexDialog extends Dialog implements DialogInterface.OnDismissListener {
    public interface Callback {
        void onVerifySmsWithNumberResult(Result result);
    }

    public enum Result {
        Canceled,
        Verified,
        ChangePhoneNumber
    }

    private Result mResult = Result.Canceled;
    private Callback mCallback;
    private Controller mController;

    private EditText mEdit;
    private View mError;

    public VerifySmsComplexDialog(Controller controller, Callback callback) {
        super(controller.getActivity());

        mCallback = callback;
        mController = controller;
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.dialog_verify_sms_complex, null);
        formatTitle((TextView)content.findViewById(R.id.title));
        TextView phoneNumber = (TextView)content.findViewById(R.id.phone_number);
        phoneNumber.setText(Profile.active().getPhoneNumber());
        content.findViewById(R.id.phone_number_clickable).setOnClickListener(mChangePhoneNumberOnClickListener);
        mEdit = (EditText)content.findViewById(R.id.edit);
        mError = content.findViewById(R.id.error);

        return new AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton(R.string.verifySms_submit, null)
            .setNeutralButton(R.string.verifySmsComplex_resend, null)
            .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // The base setup runs first. The two buttons then replace AlertDialog's default
        // close-on-click handling, and the dismiss listener is attached.
        super.onDialogReady(dialog);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(mVerifyOnClickListener);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(mSendAgainOnClickListener);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mCallback != null) {
            mCallback.onVerifySmsWithNumberResult(mResult);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog VerifySms (Complex)";
    }

    /**
     * The title view's own string resource is used as a format string filled with the active
     * user's name, and the whole text is underlined.
     */
    private void formatTitle(TextView view) {
        String text = mController.getActivity().getString(
            view.getOriginalResourceId(),
            Profile.active().getName());

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        view.setText(spannableString);
    }

    private View.OnClickListener mChangePhoneNumberOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result is set before dismiss so onDismiss passes ChangePhoneNumber to the
            // callback.
            mResult = Result.ChangePhoneNumber;
            dismiss();
        }
    };

    private View.OnClickListener mSendAgainOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Progress progress = Progress.show(mController);
            Profile.sendValidationSms(new ApiCallback() {
                @Override
                public void on(com.ixdezo.api.ixdeZo.base.Result result) {
                    if (result.success()) {
                        // A newly sent SMS hides the wrong-code error shown earlier; a failure
                        // only shows the API error in a toast.
                        mError.setVisibility(View.INVISIBLE);
                    } else {
                        mController.toast().text(result.error).show();
                    }
                    progress.dismiss();
                }
            });
        }
    };

    private View.OnClickListener mVerifyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each attempt starts from Canceled with the error hidden, so a message from an
            // earlier wrong code does not linger.
            mResult = Result.Canceled;
            mError.setVisibility(View.INVISIBLE);

            String smsCode = mEdit.getText().toString();

            final Progress progress = Progress.show(mController);
            Profile.active().verifySmsCode(smsCode, new ApiCallbackT<Profile>() {
                @Override
                public void on(ResultT<Profile> result) {
                    // Success needs both a successful call and a returned profile that reports
                    // itself validated. Otherwise the error view shows, the dialog stays open and
                    // mResult stays Canceled.
                    if (result.success() && result.object.isValidated()) {
                        mResult = Result.Verified;
                        mController.toast().text(R.string.verifySms_success).show();
                        // mResult is already Verified here, so onDismiss reports Verified.
                        dismiss();
                    } else {
                        mError.setVisibility(View.VISIBLE);
                        mController.toast().text(result.error).show();
                    }
                    progress.dismiss();
                }
            });
        }
    };
}
