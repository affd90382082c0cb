/*
 * Runs Twitter's OAuth sign-in with twitter4j and a WebView dialog. A background thread gets a
 * request token whose callback is REDIRECT_URL, then the UI thread shows the authorization page in
 * a dialog. The dialog watches page loads for that redirect and takes the oauth_verifier from it.
 * A second background thread trades the verifier for an access token and reads the user's name and
 * avatar. The same Twitter object carries the request token through every step, so it must not be
 * replaced between them.
 */
package com.ixdezo.api.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdezo.api.ixdeZo.credentials.TwitterCredentials;
import com.ixdezo.api.ixdeZo.types.SocialNetwork;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class TwitterApi extends SocialApi {

  public static final TwitterApi self = new TwitterApi();
  /**
   * Never actually loaded: the dialog stops as soon as a page starting with this prefix begins to
   * load.
   */
  private static final String REDIRECT_URL = "http://redirect.url/callback";

  private TwitterApi() {}

  @Override
  public SocialConnection getType() {
    return SocialConnection.Twitter;
  }

  @Override
  protected void doAuthorize(final Activity activity, final Callback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        final SocialNetwork info = getInfo();
        // Network calls stay off the UI thread; only showing the dialog is posted back to it.
        final Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(info.getId(), info.getSecret());
        try {
          final String url = twitter.getOAuthRequestToken(REDIRECT_URL).getAuthorizationURL();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              startAuthorization(activity, twitter, url, callback);
            }
          });
        } catch (Exception ex) {
          ex.printStackTrace();
          finish(null, callback);
        }
      }
    }).start();
  }

  private void startAuthorization(Activity activity, final Twitter twitter, String urlString, final Callback callback) {
    new Dialog(activity, urlString, new Dialog.Callback() {
      @Override
      public void onDialogResult(String verifier) {
        // A null verifier means cancel or denial and is reported straight away; this already runs
        // on the UI thread, so finish() is not used.
        if (verifier != null) {
          continueAuthorization(twitter, verifier, callback);
        } else {
          callback.onApiResult(null);
        }
      }
    }).show();
  }

  private void continueAuthorization(final Twitter twitter, final String verifier, final Callback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        TwitterCredentials credentials = null;
        try {
          AccessToken token = twitter.getOAuthAccessToken(verifier);
          credentials = new TwitterCredentials(token.getToken(), token.getTokenSecret());
          // If the token exchange succeeds but this call fails, the credentials are still
          // delivered without name or avatar; if the exchange itself fails, null is delivered.
          User user = twitter.verifyCredentials();
          credentials.setName(user.getName());
          credentials.setAvatar(user.getProfileImageURL());
        } catch (TwitterException ex) {
          ex.printStackTrace();
        }
        finish(credentials, callback);
      }
    }).start();
  }

  private static class Dialog extends WebDialog {

    private interface Callback {
      void onDialogResult(String result);
    }

    private WebViewClient mWebViewClient = new WebClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Denial is recognised by a "denied=" parameter in the redirect; otherwise the verifier
        // query parameter is passed on, and it may be null if absent.
        if (url != null && url.startsWith(REDIRECT_URL)) {
          String result = null;
          if (!url.contains("denied=")) {
            result = Uri.parse(url).getQueryParameter("oauth_verifier");
          }
          dismiss(result);
        }
      }
    };

    private Callback mCallback;

    public Dialog(Context context, String url, Callback callback) {
      super(context);
      mCallback = callback;
      getWebView().setWebViewClient(mWebViewClient);
      // Cookies are cleared before loading so the page asks for a fresh login.
      clearCookies();
      loadUrl(url);
    }

    /**
     * The callback is cleared after use, so the result is delivered once even when the dialog is
     * dismissed again.
     */
    public void dismiss(String value) {
      if (mCallback != null) {
        mCallback.onDialogResult(value);
        mCallback = null;
      }
      super.dismiss();
    }

    /**
     * A plain dismiss, for example from a back press, reports null, which means cancelled.
     */
    @Override
    public void dismiss() {
      dismiss(null);
    }
  }
}
