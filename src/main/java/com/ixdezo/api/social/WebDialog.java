/*
 * The dialog's whole content is one WebView that fills it and runs JavaScript. The WebView is
 * created once in the constructor and reached through getWebView and loadUrl. A sign-in flow calls
 * clearCookies before loadUrl, so no earlier session carries over into the page.
 */
package com.ixdezo.api.social;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog holding a WebView for a web sign-in page. Subclasses set a WebClient on getWebView()
 * and read the redirects in its onPageStarted. Back and cancel go through dismiss().
 */
class WebDialog extends Dialog {
  //region Inner types
  /**
   * Keeps every page the sign-in opens inside the dialog's WebView instead of the browser.
   */
  static class WebClient extends WebViewClient {}
  //endregion

  //region Class data
  private final WebView mWebView;
  //endregion

  //region Initialisation
  WebDialog(Context context) {
    super(context);
    mWebView = new WebView(context);
    mWebView.getSettings().setJavaScriptEnabled(true);
    // MATCH_PARENT on both axes lets the page take the whole dialog.
    setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }
  //endregion

  //region Public methods
  public WebView getWebView() {
    return mWebView;
  }

  public void loadUrl(String url) {
    mWebView.loadUrl(url);
  }

  /**
   * Removes the cookies of earlier sign-ins, as FacebookApi does before its login.
   */
  public void clearCookies() {
    // createInstance sets up the sync manager, which older Android versions need before
    // CookieManager is used.
    CookieSyncManager.createInstance(getContext().getApplicationContext());
    // Removes every cookie the app's WebViews hold, not only the sign-in page's.
    CookieManager.getInstance().removeAllCookie();
  }
  //endregion
}
