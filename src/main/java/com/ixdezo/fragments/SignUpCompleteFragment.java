/*
 * Finishes a social sign-up by asking for the email. It shows the social network's large icon and
 * prefills the email from the SocialCredentials held by the model. On submit it validates the
 * email and calls ConnectApi.signIn. A status of Ok ends in finishAuth, and any other status shows
 * the server's error as a toast.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.auth.ConnectApi;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.marshal.SocialConnectionMarshal;
import com.ixdezo.utilities.Utils;
import com.ixdezo.utilities.Validator;

public class SignUpCompleteFragment extends SignFragment<SignUpCompleteModel> implements View.OnClickListener, TextView.OnEditorActionListener
{
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_sign_up_complete, container, false);

        ImageView imageView = (ImageView)root.findViewById(R.id.image);
        imageView.setImageResource(SocialConnectionMarshal.getBigIcon(mModel.credentials.getType().getSocialConnection()));

        EditText emailView = (EditText)root.findViewById(R.id.email);
        emailView.setText(mModel.credentials.getEmail());
        emailView.setOnEditorActionListener(this);

        root.findViewById(R.id.submit).setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView()
    {
        saveToModel();
        super.onDestroyView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The Done key runs the same path as the submit button, passing a null view. True is
        // returned for every action, so all editor actions are consumed.
        if(actionId == EditorInfo.IME_ACTION_DONE)
            onClick(null);
        return true;
    }

    @Override
    public void onClick(View v)
    {
        saveToModel();
        Utils.hideSoftKeyboard(getActivity());

        final String email = mModel.credentials.getEmail();
        // A non-zero result means the email failed; the validator has already shown its own toast,
        // so nothing else happens here.
        if(Validator.self.validateEmail(mController, email, Validator.Action.Toast) == 0)
        {
            final Progress progress = Progress.show(mController);
            ConnectApi.signIn(mModel.credentials, new ApiCallbackT<Profile>()
            {
                @Override
                public void on(ResultT<Profile> result)
                {
                    switch(result.status)
                    {
                        case Ok:
                            finishAuth();
                            break;
                        default:
                            mController.toast().text(result.error).show();
                            break;
                    }
                    // Dismissed after either branch, once the result is handled.
                    progress.dismiss();
                }
            });
        }
    }

    private void saveToModel()
    {
        final View parent = getView();
        // getView is null once the view is gone, and then nothing is saved. Otherwise the typed
        // email is written into the same credentials object that onClick passes to
        // ConnectApi.signIn.
        if(parent != null)
        {
            final EditText emailView = (EditText)parent.findViewById(R.id.email);
            mModel.credentials.setEmail(emailView.getText().toString());
        }
    }
}
