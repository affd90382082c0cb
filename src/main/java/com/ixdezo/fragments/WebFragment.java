/*
 * Shows one bundled HTML page in a WebView. On the first load a background thread reads the
 * localized page and replaces its version placeholder with the app version. The result is cached
 * in the model, and onLoadFinished renders it against the html asset folder. Link clicks are
 * passed to external apps or to other screens.
 */
package com.ixdezo.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdezo.App;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;
import com.ixdezo.utilities.Utils;

public class WebFragment extends ScreenFragment<WebModel> {
	
	private final static String PLACEHOLDER_VERSION = "{VERSION}";
	private final static String WEB_BASE_PATH = "file:///android_asset/html/";

	private WebView mWebView;

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mWebView = new WebView(container.getContext());
		mWebView.setWebViewClient(mWebClient);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return mWebView;

	}
	
	@Override
	public void onDestroyView() {
		mWebView = null;
		super.onDestroyView();
	}

	@Override
	protected void onLoadStarted(final AsyncCallback callback) {

		// An empty model string means the page has not been read yet; a cached page skips the
		// thread.
		if (mModel.asset.length() <= 0) {

			callback.startAsync();

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						mModel.asset = Utils.getLocalizedAsset(App.self(), mModel.page.getPath());
						mModel.asset = mModel.asset.replace(PLACEHOLDER_VERSION, App.self().version());
					} finally {
						// In finally so the async bracket closes even when reading throws.
						callback.endAsyncPost();
					}

				}

			});

			thread.start();

		}

	}

	@Override
	protected void onLoadFinished() {
		
		// The base URL lets relative links and images in the page resolve under the html asset
		// folder.
		if (mWebView != null && mModel.asset.length() > 0)
			mWebView.loadDataWithBaseURL(WEB_BASE_PATH, mModel.asset, "text/html", "UTF-8", null);
		
	}
	
	// ---------------------
	
	/**
	 * Web client that routes mail and web links to external apps and
	 * "assets://" links to internal pages.
	 */
	private WebViewClient mWebClient = new WebViewClient() {
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			boolean handled = true;

			if (url.startsWith("mailto:")) {

				try {
					startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (url.startsWith("http")) {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else if (url.startsWith("assets://")) {

				try {

					ScreenModel model = new WebModel().set(WebModel.Page.valueOf(url
							.substring(url.lastIndexOf("/") + 1)));

					mController.show(model, History.Replace);

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				handled = super.shouldOverrideUrlLoading(view, url);
			}

			return (handled);

		}
		
	};
	
}
