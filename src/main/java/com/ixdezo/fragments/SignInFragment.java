/*
 * Runs the email-and-password sign-in screen, with one button for each active social api and links
 * to sign-up and password recovery. The typed text lives in the SignInModel. It is copied out on
 * validation and when the view is destroyed, and copied back into the fields when the view is
 * rebuilt. A password submit calls SignInApi and, on success, may show the first-connect dialog
 * before finishAuth. A social button runs SocialSignInAction, which reports back through
 * onActionComplete.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixdezo.R;
import com.ixdezo.actions.Action;
import com.ixdezo.actions.ActionType;
import com.ixdezo.actions.SocialSignInAction;
import com.ixdezo.api.social.SocialApi;
import com.ixdezo.api.social.SocialApis;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.InternalCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.SocialLoginButton;
import com.ixdezo.dialogs.FirstConnectDialog;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Utils;

public class SignInFragment extends SignFragment<SignInModel> implements Action.Callback
{
    private EditText mLogin;
    private EditText mPassword;

    /**
     * The cast holds because this listener is set only on the SocialLoginButton views built in
     * onCreateContentView. The click is logged to analytics before the action starts, and passing
     * this fragment as the callback routes completion to onActionComplete.
     */
    private View.OnClickListener mSocialOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Analytics.self.addClick(mModel, ClickEvent.SocialConnect);
            new SocialSignInAction(((SocialLoginButton)v).getApi()).start(mController, SignInFragment.this);
        }
    };

    private View.OnClickListener mSignUpOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Passes on the pending modelToAuth and action so the sign-up screen finishes the same
            // authentication; it uses History.Replace, unlike the Forward used for the
            // forgot-password screen.
            mController.show(new SignUpModel().set(mModel.modelToAuth, mModel.action), History.Replace);
        }
    };

    private View.OnClickListener mForgotPasswordOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mController.show(new ForgotPasswordModel(), History.Forward);
        }
    };

    private View.OnClickListener mSubmitOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // validate also copies the fields into mModel, so the credentials built below hold the
            // current text.
            if(validate())
            {
                Utils.hideSoftKeyboard(getActivity());
                final InternalCredentials credentials = new InternalCredentials(mModel.login, mModel.password);
                final Progress progress = Progress.show(mController);
                SignInApi.start(credentials, new ApiCallbackT<Profile>()
                {
                    @Override
                    public void on(ResultT<Profile> result)
                    {
                        // The progress dialog is dismissed after either branch, so a failed
                        // sign-in leaves only the generic error toast.
                        if(result.success())
                            finishInternalSignIn();
                        else
                            mController.toast().text(R.string.signin_view_error3).show();
                        progress.dismiss();
                    }
                });
            }
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_sign_in, container, false);

        mLogin = (EditText)root.findViewById(R.id.login);
        mLogin.setText(mModel.login);

        mPassword = (EditText)root.findViewById(R.id.password);
        mPassword.setText(mModel.password);

        // The holder begins with one separator, and each active api adds a button and another
        // separator, so two active apis give five children, evenly spaced.
        ViewGroup holder = (ViewGroup)root.findViewById(R.id.socials);
        holder.addView(getSeparatorView());
        for(SocialApi api: SocialApis.self)
        {
            if(api.getInfo().isActive())
            {
                SocialLoginButton view = SocialLoginButton.inflater.inflate(holder, true);
                view.initialize(api);
                view.setOnClickListener(mSocialOnClickListener);
                holder.addView(getSeparatorView());
            }
        }
        View separatorView = root.findViewById(R.id.separator);
        // More than one child means at least one api was active; otherwise the social section and
        // its separator are hidden.
        if(holder.getChildCount() > 1)
        {
            holder.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }

        root.findViewById(R.id.sign_up).setOnClickListener(mSignUpOnClickListener);
        root.findViewById(R.id.forgot_password).setOnClickListener(mForgotPasswordOnClickListener);
        root.findViewById(R.id.submit).setOnClickListener(mSubmitOnClickListener);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        // Runs before super so the text is copied while the EditTexts still exist, which lets
        // onCreateContentView restore it.
        saveToModel();
        super.onDestroyView();
    }

    private View getSeparatorView()
    {
        // Zero size with weight 1 gives every separator an equal share of the holder's free space,
        // which spreads the buttons out.
        View view = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 1);
        view.setLayoutParams(params);
        return view;
    }

    private void saveToModel()
    {
        mModel.login = mLogin.getText().toString();
        mModel.password = mPassword.getText().toString();
    }

    private boolean validate()
    {
        boolean result = true;
        saveToModel();
        // Only emptiness is checked, login first, so at most one toast is shown per attempt.
        if(mModel.login.length() == 0)
        {
            mController.toast().text(R.string.signin_view_error1).show();
            result = false;
        }
        else if(mModel.password.length() == 0)
        {
            mController.toast().text(R.string.signin_view_error2).show();
            result = false;
        }
        return result;
    }

    private void finishInternalSignIn()
    {
        final Profile profile = Profile.active();
        // The first-connect dialog appears only for a logged-in profile with no social
        // connections; finishAuth runs in every case.
        if(profile.isLoggedIn() && profile.getSocialConnections().isEmpty())
            new FirstConnectDialog(mController).show();
        finishAuth();
    }

    @Override
    public void onActionComplete(Controller controller, Action action)
    {
        // Other action types are ignored and leave the screen open.
        if(action.getType() == ActionType.SocialSignIn)
            finishAuth();
    }
}
