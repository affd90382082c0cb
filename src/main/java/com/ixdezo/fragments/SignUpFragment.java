/*
 * Runs the sign-up form: email, first and last name, password, and a phone number whose template
 * and optional label come from Configuration. Submit saves the fields into SignUpModel, validates
 * them in order and calls SignUpApi. On success, a phone number leads to a validation SMS and the
 * verify dialog, and then finishSignUp shows the first-connect dialog and calls finishAuth. An
 * existing email opens SignUpDialog instead. The Controls holder exists only while the view does,
 * and the model keeps the text between views.
 */
package com.ixdezo.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.auth.SignUpApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.PhoneEditText;
import com.ixdezo.dialogs.FirstConnectDialog;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.dialogs.SignUpDialog;
import com.ixdezo.dialogs.VerifySmsDialog;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Utils;
import com.ixdezo.utilities.Validator;

public class SignUpFragment extends SignFragment<SignUpModel>
{
    /**
     * Null before the view is created and after onDestroyView; saveToModel checks it to tell
     * whether the fields can be read.
     */
    private Controls mControls;

    /**
     * Hands the pending modelToAuth and action back to a new sign-in screen, placed with
     * History.Replace.
     */
    private View.OnClickListener mSignInOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        { mController.show(new SignInModel().set(mModel.modelToAuth, mModel.action), History.Replace); }
    };

    private View.OnClickListener mTosOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Any exception from starting the browser, such as no app able to handle the intent,
            // is printed and otherwise ignored.
            try
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.service.example/terms"));
                mController.getActivity().startActivity(browserIntent);
            }
            catch (Exception ex)
            { ex.printStackTrace(); }
        }
    };

    private View.OnClickListener mSubmitOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // validate has already saved every field into mModel, so the request below is built
            // from the current text.
            if(validate())
            {
                Utils.hideSoftKeyboard(getActivity());
                SignUpApi.Info info = new SignUpApi.Info();
                info.email = mModel.email;
                info.firstName = mModel.firstName;
                info.lastName = mModel.lastName;
                info.password = mModel.password;
                info.phoneNumber = mModel.phoneNumber;
                final Progress progress = Progress.show(mController);
                SignUpApi.start(info, new ApiCallbackT<Profile>()
                {
                    @Override
                    public void on(ResultT<Profile> result)
                    {
                        // An existing email passes the email, modelToAuth and action to
                        // SignUpDialog instead of showing a toast.
                        switch (result.status)
                        {
                            case Ok:
                                sendValidationSms();
                                break;
                            case SubscriberEmailAlreadyExists:
                                SignUpDialog.show(mController, mModel.email, mModel.modelToAuth, mModel.action);
                                break;
                            default:
                                // Uses the server's message, or the generic sign-up error when
                                // that message is empty.
                                if (result.error.length() > 0)
                                    mController.toast().text(result.error).show();
                                else
                                    mController.toast().text(R.string.signup_view_error).show();
                                break;
                        }
                        // Ends this progress after the branch runs; on Ok, sendValidationSms may
                        // already have opened its own progress.
                        progress.endAsync();
                    }
                });
            }
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_sign_up, container, false);

        mControls = new Controls();

        mControls.email = (EditText)root.findViewById(R.id.email);
        mControls.email.setText(mModel.email);

        mControls.firstName = (EditText)root.findViewById(R.id.first_name);
        mControls.firstName.setText(mModel.firstName);

        mControls.lastName = (EditText)root.findViewById(R.id.last_name);
        mControls.lastName.setText(mModel.lastName);

        mControls.password = (EditText)root.findViewById(R.id.password);
        mControls.password.setText(mModel.password);

        mControls.phoneNumber = (PhoneEditText)root.findViewById(R.id.phone_number);
        // setPhone shows the number without the prefix, and getPhone() reads it back in saveToModel.
        mControls.phoneNumber.setPhone(mModel.phoneNumber);

        final TextView template = (TextView)root.findViewById(R.id.phone_number_template);
        template.setText(Configuration.self.getPhoneNumberTemplate());

        // The optional note is hidden when Configuration makes the phone number mandatory.
        root.findViewById(R.id.phone_phone_number_optional).setVisibility(Configuration.self.isPhoneNumberMandatory() ? View.GONE : View.VISIBLE);

        root.findViewById(R.id.sign_in).setOnClickListener(mSignInOnClickListener);
        root.findViewById(R.id.tos).setOnClickListener(mTosOnClickListener);
        root.findViewById(R.id.submit).setOnClickListener(mSubmitOnClickListener);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        saveToModel();
        // The fields are saved first and the holder is cleared after, so later saveToModel or
        // validate calls return false instead of reading detached views.
        mControls = null;
        super.onDestroyView();
    }

    private boolean saveToModel()
    {
        boolean result;
        // Returns false without touching the model when there are no controls, for example after
        // onDestroyView.
        if(mControls == null)
            result = false;
        else
        {
            result = true;
            mModel.email = mControls.email.getText().toString();
            mModel.firstName = mControls.firstName.getText().toString();
            mModel.lastName = mControls.lastName.getText().toString();
            mModel.password = mControls.password.getText().toString();
            mModel.phoneNumber = mControls.phoneNumber.getPhone();
        }
        return result;
    }

    private boolean validate()
    {
        boolean result;
        // Checks run in this order: email, first name, last name, password, phone. The first
        // failure gets focus and stops the chain. Each validator shows its own toast and returns
        // non-zero on failure, so at most one message appears.
        if(!saveToModel())
            result = false;
        else if(Validator.self.validateEmail(mController, mModel.email, Validator.Action.Toast) != 0)
        {
            mControls.email.requestFocus();
            result = false;
        }
        else if(Validator.self.validateFirstName(mController, mModel.firstName, Validator.Action.Toast) != 0)
        {
            mControls.firstName.requestFocus();
            result = false;
        }
        else if(Validator.self.validateLastName(mController, mModel.lastName, Validator.Action.Toast) != 0)
        {
            mControls.lastName.requestFocus();
            result = false;
        }
        else if(Validator.self.validatePassword(mController, mModel.password, Validator.Action.Toast) != 0)
        {
            mControls.password.requestFocus();
            result = false;
        }
        else if(Validator.self.validatePhoneNumber(mController, mModel.phoneNumber, Validator.Action.Toast) != 0)
        {
            mControls.phoneNumber.requestFocus();
            result = false;
        }
        else
            result = true;
        return result;
    }

    private void sendValidationSms()
    {
        // An empty phone number, the model's default, skips SMS verification and finishes straight
        // away.
        if(mModel.phoneNumber.isEmpty())
            finishSignUp();
        else
        {
            final Progress progress = Progress.show(mController);
            Profile.sendValidationSms(new ApiCallback()
            {
                @Override
                public void on(Result result)
                {
                    if(result.success())
                        validatePhoneNumber();
                    else
                    {
                        // No error is shown when the server has the SMS provider disabled; every
                        // failure still finishes sign-up without verification.
                        if(result.status != Status.SmsProviderDisabledOnServer)
                            mController.toast().text(result.error).show();
                        finishSignUp();
                    }
                    progress.dismiss();
                }
            });
        }
    }

    private void validatePhoneNumber()
    {
        // The dialog's result is ignored, so sign-up finishes whether or not the code was
        // verified.
        new VerifySmsDialog(mController, new VerifySmsDialog.Callback()
        {
            @Override
            public void onVerifySmsResult(boolean result)
            { finishSignUp(); }
        }).show();
    }

    private void finishSignUp()
    {
        // Unlike sign-in, the first-connect dialog is shown after every sign-up, with no profile
        // check.
        new FirstConnectDialog(mController).show();
        finishAuth();
    }

    /**
     * Groups the form's views so that one null check in saveToModel covers all of them.
     */
    static class Controls
    {
        public EditText email;
        public EditText firstName;
        public EditText lastName;
        public EditText password;
        public PhoneEditText phoneNumber;
    }
}
