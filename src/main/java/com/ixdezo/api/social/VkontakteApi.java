/*
 * Signs a user in to VK through an OAuth token flow shown in a web dialog, then fills the
 * credentials with the user's first name and photo. doAuthorize builds the authorize URL from the
 * app id and the configured permissions and opens a Dialog. The Dialog watches page loads for the
 * redirect page, reads access_token from the URL and reports it once. A token leads to a user-info
 * request whose result reaches the caller's callback on the App handler; a null token is passed on
 * as a null result at once.
 */
package com.ixdezo.api.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdezo.api.R;
import com.ixdezo.api.ixdeZo.credentials.VkontakteCredentials;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.App;
import dev.matrix.networking.QueryString;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.networking.requests.GetRequest;

public class VkontakteApi extends SocialApi {

	/**
	 * Sent as redirect_uri and also matched by the Dialog to detect the end of sign-in, so both
	 * uses must stay equal.
	 */
	private static final String REDIRECT_URL = "https://oauth.vk.com/blank.html";

	/**
	 * Single shared instance; the constructor is private.
	 */
	public static final VkontakteApi self = new VkontakteApi();

	private VkontakteApi() {}

	@Override
	public SocialConnection getType() {
		return SocialConnection.Vkontakte;
	}

	@Override
	protected void doAuthorize(final Activity activity, final Callback callback) {

		String clientId = getInfo().getId();

		String[] permissions = activity.getResources().getStringArray(R.array.api_social_vkontaktePermissions);

		QueryString query = new QueryString();
		query.add("display", "touch");
		// Asks for the token itself to come back in the redirect URL, which is why the Dialog
		// parses that URL.
		query.add("response_type", "token");
		query.add("client_id", clientId);
		query.add("redirect_uri", REDIRECT_URL);
		// Permissions are joined with commas, e.g. {"friends","photos"} becomes
		// scope=friends,photos.
		query.add("scope", TextUtils.join(",", permissions));

		String url = activity.getString(R.string.api_social_vkontakte_authorize) + "?" + query.toString();

		new Dialog(activity, url, new Dialog.Callback() {

			@Override
			public void onDialogResult(String accessToken) {
				// A null token comes from an error redirect or a plain dismiss, and is reported
				// without any network call.
				if (accessToken != null) {
					updateUserInfo(new VkontakteCredentials(accessToken), callback);
				} else {
					callback.onApiResult(null);
				}
			}
		}).show();
	}

	private void updateUserInfo(final VkontakteCredentials credentials, final Callback callback) {
		final Request request = new GetRequest(App.self().getString(R.string.api_social_vkontakte_users_get))
			.query("access_token", credentials.getToken())
			.query("fields", "photo");

		request.send(new NetworkCallback() {

			@Override
			public void onRequestComplete(Response response) {
				try {
					// Expects the user as the first object of the "response" array; on any parse
					// failure the credentials are still delivered, holding only the token.
					JsonObjectReader user = response.dataAsJsonObject().getArray("response").getObject(0);
					credentials.setName(user.getString("first_name"));
	                credentials.setAvatar(user.getString("photo"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posting makes the callback run on the App handler's thread instead of the
				// network callback's.
				App.self().handler().post(new Runnable() {

					@Override
					public void run() {
						callback.onApiResult(credentials);
					}
				});
			}});

	}

	static class Dialog extends WebDialog {

		private static interface Callback {

			void onDialogResult(String accessToken);
		}

		private WebViewClient mWebViewClient = new WebClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				if (url != null && url.startsWith(REDIRECT_URL)) {
					String token = null;
					if (!url.contains("error=")) {
						// The token sits after #, e.g. blank.html#access_token=abc&expires_in=0;
						// turning # into ? lets Uri read it as a query parameter, giving abc.
						token = Uri.parse(url.replace("#", "?")).getQueryParameter("access_token");
					}
					dismiss(token);
				}
			}

		};
		private Callback mCallback;

		public Dialog(Context context, String url, Callback callback) {
			super(context);
			mCallback = callback;
			getWebView().setWebViewClient(mWebViewClient);
			clearCookies();
			loadUrl(url);
		}

		/**
		 * Clearing mCallback after the first call means the result is reported once, even if
		 * dismiss runs again.
		 */
		public void dismiss(String accessToken) {
			if (mCallback != null) {
				mCallback.onDialogResult(accessToken);
				mCallback = null;
			}

			super.dismiss();
		}

		@Override
		public void dismiss() {
			dismiss(null);
		}
	}
}
