/*
 * Runs the app's startup sequence and then opens MainActivity. Without a network connection it
 * shows a toast and closes. Otherwise it resolves the server, refreshes the active profile, signs
 * in anonymously when the refresh fails or nobody is logged in, and refreshes the configuration.
 * Each step starts from the previous step's callback, and a ServerUnavailable result at any step
 * finishes the activity. The main screen opens only once SPLASH_DURATION milliseconds have passed
 * since the activity was constructed. Of the Controller methods, getActivity and toast work, while
 * getKeyboardWatcher and show throw.
 */
package com.ixdezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.KeyboardWatcher;
import com.ixdezo.dialogs.ServerResolutionDialog;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenModel;

import dev.matrix.utilities.FloatToast;

public class SplashActivity extends Activity implements Controller, Runnable {

  /**
   * Read once, when the class loads, from an integer resource; it is the minimum time in
   * milliseconds the splash stays up before run opens the main screen.
   */
  private static final long SPLASH_DURATION = App.self().getResources().getInteger(R.integer .prefs_splash_timeout);
  /**
   * Set when the activity object is constructed; run subtracts the time elapsed since then from
   * SPLASH_DURATION.
   */
  private long mShowTime = System.currentTimeMillis();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView (R.layout.activity_splash);

    // No server call is made offline: the user gets a toast and the activity closes.
    if (Connectivity.self.isConnected()) {
      resolveServer();
    }
    else {
      toast().text(R.string.noNetworkDialog_message).show();
      finish();
    }
  }

  @Override
  public Activity getActivity () {
    return this;
  }

  @Override
  public KeyboardWatcher getKeyboardWatcher () {
    // Callers must not ask the splash for a keyboard watcher or for screen navigation; both calls
    // throw.
    throw new UnsupportedOperationException ();
  }

  @Override
  public void show (ScreenModel model, History history) {
    throw new UnsupportedOperationException ();
  }

  @Override
  public FloatToast.Builder toast () {
    return App.self ().toast ();
  }


  private void resolveServer () {
    boolean resolve = ServerResolutionDialog.isServerResolutionNeeded ();
    // Stored server info is used only when resolution is not needed and that info is valid;
    // otherwise the dialog decides, and a failed resolution closes the splash.
    if (!resolve && Preferences.self.getServerInfo (false).isValid ())
      updateProfile ();
    else {
      ServerResolutionDialog.show (this, new ServerResolutionDialog.Callback () {
        @Override
        public void onResolutionResult (boolean isSucceeded) {
          if (isSucceeded)
            updateProfile ();
          else
            finish ();
        }
      });
    }
  }

  private void updateProfile () {
    Profile.active ().update (new ApiCallback () {
      @Override
      public void on (Result result) {
        // A failed update and a profile that is not logged in both lead to anonymous sign-in,
        // unless the server was unavailable; a successful update with a logged-in user skips
        // straight to configuration.
        if (!result.success () || !Profile.active ().isLoggedIn ()) {
          if (checkIfServerAvailable (result))
            signInAnonymously ();
        }
        else
          updateConfiguration ();
      }
    });
  }

  private void signInAnonymously () {
    SignInApi.start (Credentials.anonymous, new ApiCallbackT<Profile> () {
      @Override
      public void on (ResultT<Profile> result) {
        // Any status except ServerUnavailable moves on to the configuration, even when the
        // anonymous sign-in itself failed.
        if (checkIfServerAvailable (result))
          updateConfiguration ();
      }
    });
  }

  private void updateConfiguration () {
    Configuration.self.update (new ApiCallback () {
      @Override
      public void on (Result result) {
        if (checkIfServerAvailable (result))
          run ();
      }
    });
  }


  /**
   * Returns true for every status other than ServerUnavailable, so other errors never stop the
   * chain. On ServerUnavailable it shows a toast only while the device still reports a connection,
   * then finishes and returns false.
   */
  private boolean checkIfServerAvailable (Result result) {
    if (result.status != Status.ServerUnavailable)
      return true;

    if (Connectivity.self.isConnected ())
      toast ().text (R.string.noNetworkDialog_title3).show ();

    finish ();
    return false;
  }

  @Override
  public void run () {
    // A splash the user has left (Back finishes it) opens no main screen.
    if (isFinishing ()) return;
    // Example: with a duration of 2000 and 1500 ms elapsed, delay is 500 and run is posted again;
    // with 2500 ms elapsed, delay is negative and the main screen opens.
    long delay = SPLASH_DURATION - (System.currentTimeMillis () - mShowTime);
    if (delay > 0)
      App.self ().handler ().postDelayed (this, delay);
    else {
      startActivity (new Intent (this, MainActivity.class));
      finish ();
      // Called after startActivity and finish to set the exit animation; 0 means the incoming
      // screen gets no enter animation.
      overridePendingTransition (0, R.anim.splash_hide);
    }
  }

}
