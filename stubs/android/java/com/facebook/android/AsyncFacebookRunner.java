// Stand-in for the Facebook Android SDK (com.facebook.android.AsyncFacebookRunner, no usable jar
// is served): only the members FacebookApi calls. It answers the "me" Graph request from the
// users the stand-in Facebook issued tokens for, at once and without a network.
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class AsyncFacebookRunner {

  public interface RequestListener {
    void onComplete(String response, Object state);

    void onIOException(IOException e, Object state);

    void onFileNotFoundException(FileNotFoundException e, Object state);

    void onMalformedURLException(MalformedURLException e, Object state);

    void onFacebookError(FacebookError e, Object state);
  }

  private final Facebook mFacebook;

  public AsyncFacebookRunner(Facebook facebook) {
    mFacebook = facebook;
  }

  public void request(String graphPath, Bundle parameters, RequestListener listener) {
    String token = parameters.getString("access_token");
    JSONObject user = Facebook.sUsers.get(token != null ? token : mFacebook.getAccessToken());
    // The SDK sends any Graph path on a background thread; this stub answers before request
    // returns, and only for "me".
    if (!"me".equals(graphPath)) {
      listener.onFileNotFoundException(new FileNotFoundException(graphPath), null);
    } else if (user == null) {
      listener.onFacebookError(new FacebookError("Invalid OAuth access token."), null);
    } else {
      listener.onComplete(user.toString(), null);
    }
  }
}
