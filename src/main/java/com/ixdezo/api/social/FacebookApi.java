/*
 * Signs a user in with Facebook through the Facebook Android SDK. Authorization clears WebView
 * cookies, then starts the SDK login under request code ACTIVITY_CODE. The hosting activity must
 * pass its results to onActivityResult. On success the token and expiry are wrapped in
 * credentials, and a "me" request fills in email, name and an avatar URL. Every path ends in
 * finish(), with null on error or cancel.
 */
package com.ixdezo.api.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixdezo.api.R;
import com.ixdezo.api.ixdeZo.credentials.FacebookCredentials;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class FacebookApi extends SocialApi {
  //region Class data
  public static final String TAG = FacebookApi.class.getSimpleName();
  /**
   * Single shared instance; the constructor is private.
   */
  public static final FacebookApi self = new FacebookApi();
  public static final int ACTIVITY_CODE = 1;
  /**
   * Created afresh on each authorization; null until the first one starts.
   */
  private Facebook mCore;
  //endregion

  //region Initialisation
  private FacebookApi() {}
  //endregion

  //region Public methods
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that arrive before any authorization has started are ignored.
    if (mCore != null) {
      Log.d(TAG, "onActivityResult" + " requestCode=" + requestCode + " resultCode" + resultCode);
      mCore.authorizeCallback(requestCode, resultCode, data);
    }
  }

  @Override
  public SocialConnection getType() {
    return SocialConnection.Facebook;
  }
  //endregion

  //region Social api
  @Override
  protected void doAuthorize(final Activity activity, final Callback callback) {
    String[] permissions = activity.getResources().getStringArray(R.array.api_social_facebookPermissions);
    // The WebView cookies are removed so the login dialog does not reuse a session from before.
    CookieSyncManager.createInstance(activity.getApplicationContext());
    CookieManager.getInstance().removeAllCookie();
    // The application id comes from the Facebook entry in the shared configuration.
    mCore =  new Facebook(getInfo().getId());
    mCore.authorize(activity, permissions, ACTIVITY_CODE, new Facebook.DialogListener() {
      @Override
      public void onComplete(Bundle values) {
        // Runs only after the SDK reports success, so the token read from mCore is the one just
        // granted.
        continueAuthorization(activity, new FacebookCredentials(mCore.getAccessToken(), mCore.getAccessExpires()), callback);
      }

      @Override
      public void onFacebookError(FacebookError e) {
        finish(null, callback);
      }

      @Override
      public void onError(DialogError e) {
        finish(null, callback);
      }

      @Override
      public void onCancel() {
        finish(null, callback);
      }
    });
  }

  /**
   * Fetches the profile with the new token and completes the flow with whatever it could fill in.
   */
  private void continueAuthorization(final Activity activity, final FacebookCredentials credentials, final SocialApi.Callback callback) {
    Bundle params = new Bundle();
    params.putString("access_token", credentials.getToken());
    params.putString("fields", "id,email,name");
    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mCore);
    asyncRunner.request("me", params, new AsyncFacebookRunner.RequestListener() {
      @Override
      public void onComplete(String response, Object state) {
        try {
          DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
          // The avatar side is 64 density-independent pixels in physical pixels, for example 128
          // at density 2.0.
          int size = (int)(64 * metrics.density);
          JSONObject json = new JSONObject(response);
          credentials.setEmail(json.optString("email"));
          credentials.setName(json.optString("name"));
          credentials.setAvatar("http://graph.facebook.com/" + json.getString("id") + "/picture?width=" + size + "&height=" + size);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        finish(credentials, callback);
      }

      @Override
      public void onMalformedURLException(MalformedURLException e, Object state) {
        finish(null, callback);
      }

      @Override
      public void onIOException(IOException e, Object state) {
        finish(null, callback);
      }

      @Override
      public void onFileNotFoundException(FileNotFoundException e, Object state) {
        finish(null, callback);
      }

      @Override
      public void onFacebookError(FacebookError e, Object state) {
        finish(null, callback);
      }
    });
  }
  //endregion
}
