package com.ixdezo.api.social;

import android.app.Activity;

import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.SocialNetwork;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.App;

/**
 * Base for social login providers. Subclasses give their connection type and start their own flow
 * in doAuthorize(). They end it through finish(), which delivers the result on the application
 * handler.
 */
public abstract class SocialApi {
  //region Inner types
  public interface Callback {
    void onApiResult(SocialCredentials credentials);
  }
  //endregion

  //region Public methods
  public SocialNetwork getInfo() {
    // Looks up this provider's settings (id, secret, active flag) in the shared configuration by
    // its type.
    return Configuration.self.getSocialNetworks().get(getType());
  }

  public abstract SocialConnection getType();
  //endregion

  //region Authorization
  public final void authorize(final Activity activity, final Callback callback) {
    // Final, so every provider is entered through the same public method.
    doAuthorize(activity, callback);
  }

  /**
   * Posts to the application handler, so the callback runs there whatever thread the provider
   * finished on; null credentials mean the sign-in failed or was cancelled.
   */
  protected void finish(final SocialCredentials credentials, final Callback callback) {
    App.self().handler().post(new Runnable() {
      @Override
      public void run() {
        callback.onApiResult(credentials);
      }
    });
  }

  protected abstract void doAuthorize(Activity activity, Callback callback);
  //endregion
}
