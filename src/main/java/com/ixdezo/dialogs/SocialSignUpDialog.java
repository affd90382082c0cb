/*
 * Lets a user confirm or edit the email and password a social sign-in will use before the
 * credentials go to a Callback. The constructor fills in a random six-character password when the
 * credentials have none. onCreateDialog inflates the form, and onDialogReady fills it from the
 * credentials and wires the confirm button. The first confirm turns on live validation, so each
 * later edit revalidates both fields. Once both pass, validate writes them back into the same
 * credentials object, the keyboard is hidden and the callback receives it.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.controls.EditText;
import com.ixdezo.controls.ImageView;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.marshal.SocialConnectionMarshal;
import com.ixdezo.utilities.Utils;
import com.ixdezo.utilities.Validator;

import java.security.SecureRandom;
import java.util.Random;

public class SocialSignUpDialog extends Dialog implements View.OnClickListener, TextWatcher {
    public interface Callback {
        void onSocialEmailReady(SocialCredentials credentials);
    }

    private Controller mController;
    private Callback mCallback;

    private ImageView mAvatar;
    private TextView mTitle;
    private TextView mMessage;
    private TextView mEmailError;
    private TextView mPasswordError;
    private EditText mEmail;
    private EditText mPassword;

    /**
     * Stays false until the first confirm click, so no errors appear while the user first types.
     */
    private boolean mAutoValidate = false;

    private SocialCredentials mCredentials;

    public SocialSignUpDialog(Controller controller, SocialCredentials credentials, Callback callback) {
        super(controller.getActivity());
        mController = controller;
        mCredentials = credentials;
        mCallback = callback;

        if (mCredentials.getPassword().length() == 0) {
            mCredentials.setPassword(generatePassword());
        }
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.dialog_social_sign_up, null);
        mAvatar = (ImageView)content.findViewById(R.id.image);
        mTitle = (TextView)content.findViewById(R.id.title);
        mMessage = (TextView)content.findViewById(R.id.message);
        mEmailError = (TextView)content.findViewById(R.id.email_error);
        mPasswordError = (TextView)content.findViewById(R.id.password_error);
        mEmail = (EditText)content.findViewById(R.id.email);
        mEmail.addTextChangedListener(this);
        mPassword = (EditText)content.findViewById(R.id.password);
        mPassword.addTextChangedListener(this);

        // Both buttons get null listeners here. Cancel keeps AlertDialog's default close-on-click,
        // and confirm is replaced in onDialogReady so a failed check keeps the dialog open.
        return new AlertDialog.Builder(context)
            .setView(content)
            .setNegativeButton(R.string.social_sign_up_dialog_cancel, null)
            .setPositiveButton(R.string.social_sign_up_dialog_confirm, null)
            .create();
    }

    @Override
    protected void onDialogReady(AlertDialog dialog) {
        // Fields are filled once the dialog exists. The setText calls trigger afterTextChanged,
        // but validation is still off at this point.
        mAvatar.loadImageAsync(mCredentials.getAvatar());
        mTitle.formatOriginalString(mCredentials.getName());
        mMessage.formatOriginalString(SocialConnectionMarshal.toString(mCredentials.getType().getSocialConnection()));
        mEmail.setText(mCredentials.getEmail());
        mPassword.setText(mCredentials.getPassword());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mAutoValidate = true;

        if (validate()) {
            Utils.hideSoftKeyboard(mController.getActivity());
            // The dialog closes before the callback runs, and by then mCredentials already holds
            // the checked values from validate.
            dismiss();

            mCallback.onSocialEmailReady(mCredentials);
        }
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog SocialSignUp";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mAutoValidate) {
            validate();
        }
    }

    private boolean validate() {
        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();
        boolean result = true;

        // Each validator returns 0 for valid input or a string resource id shown under its field.
        // Both fields are always checked, so both errors can show at once.
        int error = Validator.self.validateEmail(mController, email, Validator.Action.None);
        if (error != 0) {
            mEmailError.setText(error);
            result = false;
        } else {
            mEmailError.setText("");
        }

        error = Validator.self.validatePassword(mController, password, Validator.Action.None);
        if (error != 0) {
            mPasswordError.setText(error);
            result = false;
        } else {
            mPasswordError.setText("");
        }

        // Credentials are updated only when both checks pass, so a half-valid form never changes
        // them.
        if (result) {
            mCredentials.setEmail(email);
            mCredentials.setPassword(password);
        }

        return result;
    }

    /**
     * The first character is always a letter. The other five are each a digit or a letter with
     * even odds, giving a result such as k3x9am.
     */
    private static String generatePassword() {
        Random r = new SecureRandom();
        char[] c = {
            generateChar(r, false),
            generateChar(r, true),
            generateChar(r, true),
            generateChar(r, true),
            generateChar(r, true),
            generateChar(r, true)
        };

        return new String(c);
    }

    private static char generateChar(Random r, boolean allowDigits) {
        char result;
        // A coin flip picks a digit 0-9 or a lowercase letter a-z; with digits disallowed, only a
        // letter is possible.
        if (allowDigits && r.nextInt(2) == 0) {
            result = (char) ('0' + r.nextInt(10));
        } else {
            result = (char)('a' + r.nextInt(26));
        }
        
        return result;
    }
}
