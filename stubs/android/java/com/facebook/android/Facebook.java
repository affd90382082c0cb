// Stand-in for the Facebook Android SDK (com.facebook.android.Facebook, no usable jar is served):
// only the members FacebookApi calls. It signs in without a network: authorize issues an access
// token for the stand-in's own user and returns it through authorizeCallback, the path the SDK's
// login activity result takes.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }

  /** Issued tokens and the user each one stands for, as the Graph API "me" request returns it. */
  static final Map<String, JSONObject> sUsers = new HashMap<String, JSONObject>();

  private static final String USER_ID = "100001";
  private static final long EXPIRES_IN = 60L * 24 * 60 * 60;

  private final String mAppId;
  private String mAccessToken;
  private long mAccessExpires;
  private int mAuthActivityCode;
  private DialogListener mAuthDialogListener;

  public Facebook(String appId) {
    mAppId = appId;
  }

  public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
    mAuthActivityCode = activityCode;
    mAuthDialogListener = listener;
    String token = "fb-" + mAppId + "-" + USER_ID;
    JSONObject user = new JSONObject();
    try {
      user.put("id", USER_ID).put("name", "Sam Parker");
      // The e-mail is shared only when the app asked for it.
      if (Arrays.asList(permissions).contains("email")) {
        user.put("email", "sam.parker@facebook.example");
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    sUsers.put(token, user);
    Intent data = new Intent().putExtra("access_token", token).putExtra("expires_in", String.valueOf(EXPIRES_IN));
    // The SDK opens a login activity or dialog, and the result reaches authorizeCallback later
    // through the caller's onActivityResult; this stub ignores the activity, shows nothing and
    // calls it before authorize returns.
    authorizeCallback(activityCode, Activity.RESULT_OK, data);
  }

  public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    if (requestCode != mAuthActivityCode || mAuthDialogListener == null) {
      return;
    }
    DialogListener listener = mAuthDialogListener;
    mAuthDialogListener = null;
    if (resultCode != Activity.RESULT_OK || data == null) {
      listener.onCancel();
      return;
    }
    mAccessToken = data.getStringExtra("access_token");
    mAccessExpires = System.currentTimeMillis() + Long.parseLong(data.getStringExtra("expires_in")) * 1000;
    listener.onComplete(data.getExtras());
  }

  public String getAccessToken() {
    return mAccessToken;
  }

  public long getAccessExpires() {
    return mAccessExpires;
  }
}
