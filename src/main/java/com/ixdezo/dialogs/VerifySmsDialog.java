/*
 * Shows a dialog that asks for the SMS code sent to the active profile's phone, submits it through
 * the profile API and reports whether verification succeeded once the dialog closes.
 * onCreateDialog builds the view and fills in the title and message. onDialogReady takes over the
 * submit button, and onClick sends the code while a progress indicator is shown. onDismiss hands
 * mResult to the callback, so mResult is the state shared between the request callback and the
 * dismiss listener.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.EditText;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.utilities.SpannableStringBuilder;

public class VerifySmsDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	public interface Callback {
		public void onVerifySmsResult(boolean result);
	}

	/**
	 * split() reads its argument as a regular expression, so the braces are escaped to match the
	 * literal placeholder token.
	 */
	private static final String PLACEHOLDER = "\\{PHONE\\}";

	private Callback mCallback;
	private Controller mController;
	private EditText mEdit;
	private View mError;
	/**
	 * Becomes true only after a successful, validated response and is reported on dismiss; closing
	 * with cancel or back leaves it false.
	 */
	private boolean mResult;

	public VerifySmsDialog(Controller controller, Callback callback) {
		super(controller.getActivity());
		mCallback = callback;
		mController = controller;
	}

	@Override
	protected AlertDialog onCreateDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_verify_sms, null);

		formatTitle((TextView) view.findViewById(R.id.title));
		formatMessage((TextView) view.findViewById(R.id.message));

		mEdit = (EditText) view.findViewById(R.id.edit);
		mError = view.findViewById(R.id.error);

		// Both buttons get no listener here; the positive button's click handling is replaced in
		// onDialogReady.
		return new AlertDialog.Builder(context)
				.setView(view)
				.setNegativeButton(R.string.verifySms_cancel, null)
				.setPositiveButton(R.string.verifySms_submit, null)
				.create();
	}

	@Override
	protected void onDialogReady(AlertDialog dialog) {
		super.onDialogReady(dialog);
		// A View listener on the button replaces AlertDialog's built-in click handling, which
		// would close the dialog, so a wrong code leaves it open for another try.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
		// Fires however the dialog closes (cancel, back, or dismiss() after success), so the
		// callback always learns the outcome.
		dialog.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		// Reset so only this attempt's outcome counts; INVISIBLE hides the error while keeping its
		// layout space.
		mResult = false;
		mError.setVisibility(View.INVISIBLE);
		String code = mEdit.getText().toString();
		final Progress progress = Progress.show(mController);
		Profile.active().verifySmsCode(code, new ApiCallbackT<Profile>() {
			@Override
			public void on(ResultT<Profile> result) {
				// A successful call is not enough: the returned profile must also report itself
				// validated, otherwise the error view and the result's error text are shown.
				if (result.success() && result.object.isValidated()) {
					mResult = true;
					mController.toast().text(R.string.verifySms_success).show();
					dismiss();
				} else {
					mError.setVisibility(View.VISIBLE);
					mController.toast().text(result.error).show();
				}
				// Runs after either branch, so the progress indicator closes on success and on
				// failure.
				progress.dismiss();
			}
		});
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mCallback != null)
			mCallback.onVerifySmsResult(mResult);
	}

	@Override
	public String getTrackingInfo() {
		return "Dialog VerifySms";
	}

	/**
	 * Uses the view's original string resource as a format string with the profile name as its
	 * argument, then underlines the whole text.
	 */
	private void formatTitle(TextView view) {
		String text = mController.getActivity().getString(view.getOriginalResourceId(), Profile.active().getName());
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
		view.setText(spannable);
	}

	/**
	 * Splits the template at {PHONE} and rebuilds it with the phone number coloured, e.g. "Sent to
	 * {PHONE} now" gives ["Sent to ", " now"]. If the token is missing or ends the string, split
	 * leaves one part and the text is not replaced.
	 */
	private void formatMessage(TextView view) {
		String[] parts = mController.getActivity().getString(view.getOriginalResourceId()).split(PLACEHOLDER);
		if (parts.length >= 2) {
			int color = mController.getActivity().getResources().getColor(R.color.type_b);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(parts[0]);
			ssb.append(Profile.active().getPhoneNumber(), new ForegroundColorSpan(color));
			ssb.append(parts[1]);
			view.setText(ssb);
		}
	}
}
