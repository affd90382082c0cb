/*
 * Singleton that requests DRM rights for a stream through Android's DrmManagerClient and reports
 * completion through a Runnable. When the switch is off, acquireRights posts the callback at once.
 * Otherwise it stores the callback and calls the client's acquireRights on a new thread. The
 * stored callback runs on the app handler after the first of these: a failing result code, or any
 * info, event or error from the client. The switch is read from shared preferences and kept
 * current by the change listener.
 */
package com.ixdezo.views.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.os.Handler;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.Stream;
import com.ixdezo.api.ixdeZo.types.assets.Vod;

import java.util.concurrent.atomic.AtomicReference;

public class DrmManager implements DrmManagerClient.OnInfoListener, DrmManagerClient.OnEventListener, DrmManagerClient.OnErrorListener, SharedPreferences.OnSharedPreferenceChangeListener {
	public static final DrmManager self = new DrmManager();
	private DrmManagerClient mClient;
	/**
	 * Holds at most one pending callback. A new acquireRights call replaces one that has not fired
	 * yet, and that earlier callback is then never run.
	 */
	private AtomicReference<Runnable> mCallback = new AtomicReference<>();
	private String mKey;
	private String mMimeType;
	private String mPortal;
	private boolean mEnabled;

	private DrmManager() {
		Context context = App.self();
		mKey = context.getString(R.string.api_ixdezo_drm_key);
		mPortal = context.getString(R.string.api_ixdezo_drm_portal);
		mMimeType = context.getString(R.string.api_ixdezo_drm_mime);

		SharedPreferences pref = context.getSharedPreferences("api.ixdezo", 0);
		pref.registerOnSharedPreferenceChangeListener(this);
		// The on/off switch comes from the "api.ixdezo" preferences under the key string, with
		// the resource value as the default. The listener keeps it current.
		mEnabled = pref.getBoolean(mKey, context.getResources().getBoolean(R.bool.api_ixdezo_drm_enabled));

		mClient = new DrmManagerClient(App.self());
		mClient.setOnInfoListener(this);
		mClient.setOnEventListener(this);
		mClient.setOnErrorListener(this);
	}

	public void acquireRights(Vod vod, Stream stream, Runnable callback) {
		if (!mEnabled) {
			triggerCallback(callback);
			return;
		}

		setCallback(callback);
		Profile profile = Profile.active();
		String serverKey = Preferences.self.getServerInfo().getServerWithSuffix() + "drm/widevine";
		String portalKey = mPortal;
		String deviceId = profile.getId();
		// Joined as the vod id, a semicolon, then the session id.
		String userData = vod.getId() + ";" + profile.getSession().getJSessionId();
		String uri = stream.getUrl();

		DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, mMimeType);
		request.put("WVDRMServerKey", serverKey);
		request.put("WVPortalKey", portalKey);
		request.put("WVUseJSONKey", "0");
		request.put("WVDeviceIDKey", deviceId);
		request.put("WVCAUserDataKey", userData);
		request.put("WVAssetURIKey", uri);

		// Call asynchronous on standalone thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This blocking client call runs off the caller's thread. A failing result fires
				// the callback here; on success it fires only through the listener methods below.
				final int result = mClient.acquireRights(request);
				if (result != DrmManagerClient.ERROR_NONE) {
					triggerCallback();
				}
			}
		}).start();
	}

	protected void setCallback(Runnable callback) {
		mCallback.set(callback);
	}

	protected void triggerCallback() {
		// getAndSet empties the slot, so whichever of the failure path or a listener call comes
		// first runs the callback, and every later one finds null.
		Runnable runnable = mCallback.getAndSet(null);
		if (runnable != null) {
			triggerCallback(runnable);
		}
	}

	protected void triggerCallback(Runnable runnable) {
		Handler handler = App.self().handler();
		// Posting moves the callback from the client's or worker's thread onto the app handler's
		// thread.
		handler.post(runnable);
	}

	@Override
	public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
		triggerCallback();
	}

	@Override
	public void onEvent(DrmManagerClient client, DrmEvent event) {
		triggerCallback();
	}

	@Override
	public void onError(DrmManagerClient client, DrmErrorEvent event) {
		triggerCallback();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (mKey.equals(key)) {
			// The current value serves as the default if the key was removed.
			mEnabled = preferences.getBoolean(mKey, mEnabled);
		}
	}
}
