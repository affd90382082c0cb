/*
 * Starts an authentication flow chosen by Method. Choose shows a SignInDialog and continues with
 * sign-in or sign-up depending on the user's pick. SignIn and SignUp go directly to their
 * handlers.
 */
package com.ixdezo.actions;

import com.ixdezo.dialogs.SignInDialog;
import com.ixdezo.fragments.base.Controller;

public class AuthAction extends Action {

  private Method mMethod;

  public AuthAction (Method method) {
    mMethod = method;
  }

  @Override
  public ActionType getType () {
    return ActionType.Auth;
  }

  @Override
  protected void onStart (Controller controller) {
    // mMethod must be non-null, because switching on a null enum throws NullPointerException.
    switch (mMethod) {
      case Choose:
        startChoose (controller);
        break;
      case SignIn:
        startSignIn (controller);
        break;
      case SignUp:
        startSignUp (controller);
        break;
      default:;
    }
  }


  private void startChoose (Controller controller) {
    SignInDialog.show (controller, new SignInDialog.Callback () {
      @Override
      public void onSignInDialogResult (SignInDialog.Result result) {
        // Dialog results other than SignIn and SignUp fall to the default case and start nothing.
        switch (result) {
          case SignIn:
            startSignIn (controller);
            break;
          case SignUp:
            startSignUp (controller);
            break;
          default:;
        }
      }
    });
  }

  private void startSignIn (Controller controller) {
  }

  private void startSignUp (Controller controller) {
  }


  public enum Method {
    Choose,
    SignIn,
    SignUp
  }

}
