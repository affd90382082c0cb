/*
 * Signs the user in through a social provider. The provider authorizes in the controller's
 * activity, and the credentials it returns go to ConnectApi.signIn. An Ok result finishes the
 * action, a missing email or password opens SocialSignUpDialog to complete the credentials and
 * retry, and any other status shows the error as a toast. A progress indicator covers each
 * asynchronous step.
 */
package com.ixdezo.actions;

import com.ixdezo.api.social.SocialApi;
import com.ixdezo.api.ixdeZo.auth.ConnectApi;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.dialogs.SocialSignUpDialog;
import com.ixdezo.fragments.base.Controller;

public class SocialSignInAction extends Action {

  private SocialApi mApi;

  public SocialSignInAction (SocialApi api) {
    mApi = api;
  }

  @Override
  public ActionType getType () {
    return ActionType.SocialSignIn;
  }

  @Override
  protected void onStart (final Controller controller) {
    final Progress progress = Progress.show (controller);
    mApi.authorize (controller.getActivity (), new SocialApi.Callback () {
      @Override
      public void onApiResult (SocialCredentials credentials) {
        // Null credentials mean authorization produced nothing, so only the progress is dismissed;
        // signIn shows its own progress, so dismissing this one right after is fine.
        if (credentials != null)
          signIn (controller, credentials);
        progress.dismiss ();
      }
    });
  }

  private void prepareUserInfo (final Controller controller, final SocialCredentials info) {
    // The dialog's callback calls signIn again, which can reopen this dialog if the completed
    // credentials are still rejected as missing a field.
    new SocialSignUpDialog (controller, info, new SocialSignUpDialog.Callback () {
      @Override
      public void onSocialEmailReady (SocialCredentials credentials) {
        signIn (controller, credentials);
      }
    }).show ();
  }

  private void signIn (final Controller controller, final SocialCredentials credentials) {
    final Progress progress = Progress.show (controller);

    ConnectApi.signIn (credentials, new ApiCallbackT<Profile> () {
      @Override
      public void on (ResultT<Profile> result) {
        switch (result.status) {
          case Ok:
            finish (controller);
            break;
          case EmailIsMissing:
          case PasswordIsMissing:
            prepareUserInfo (controller, credentials);
            break;
          default:
            controller.toast ().text (result.error).show ();
        }
        // The progress is dismissed after every status, including the retry path.
        progress.dismiss ();
      }
    });
  }

}
