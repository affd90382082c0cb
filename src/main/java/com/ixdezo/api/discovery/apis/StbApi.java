/*
 * Talks to a device's HTTP API on port 8080, using a GET on api/info both to check that the device
 * is reachable and, while it is connected, to poll its status every five seconds on the app
 * handler. ping batches its callers: the first ping sends the request, and later pings made before
 * the response arrive are queued behind it. The shared response callback updates the device state
 * and name, then answers every queued caller with the same result. connect and push2tv build on
 * this state, and disconnect cancels the poll.
 */
package com.ixdezo.api.discovery.apis;

import android.util.Log;

import com.ixdezo.api.discovery.Api;
import com.ixdezo.api.discovery.Device;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.ixdeZo.types.assets.Vod;

import dev.matrix.App;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.SafeNetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.networking.requests.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class StbApi extends Api {
	public static final String TAG = Discovery.TAG + "/" + StbApi.class.getSimpleName();
	public static final int STATUS_UPDATE_RATE = 5 * 1000;
	public static final int API_PORT = 8080;

	private List<Callback> mRequestInfoCallbacks;
	private Runnable mRequestInfoRunnable = new Runnable() {
		@Override
		public void run() {
			// A non-null list marks a request in flight, which is how ping decides to queue rather
			// than send; the response handler sets it back to null.
			mRequestInfoCallbacks = new ArrayList<>();
			Request request = new GetRequest(buildUrl("api/info"));
			request.send(mRequestInfoCallback);
		}
	};

	private SafeNetworkCallback mRequestInfoCallback = new SafeNetworkCallback() {
		@Override
		protected void onSafeRequestComplete(Response response) {
			Device device = getDevice();
	
			if (response.success()) {
				// A success on a Connecting device promotes it to Connected, which then schedules
				// the next poll. A success in any other state, such as a plain ping on an
				// Available device, leaves the device Available without scheduling a poll.
				if (device.getState() == Device.State.Connecting) {
					setDeviceState(Device.State.Connected);
				}
	
				if (device.getState() == Device.State.Connected) {
					App.self().handler().postDelayed(mRequestInfoRunnable, STATUS_UPDATE_RATE);
				} else {
					setDeviceState(Device.State.Available);
				}
	
				JsonObjectReader json = response.dataAsJsonObject();
	
				// Each read falls back to the current name, so "box_name" wins over "name" when
				// both are present, and a reply with neither keeps the old name.
				getDevice().setName(json.getString("name", getDevice().getName()));
				getDevice().setName(json.getString("box_name", getDevice().getName()));
			} else {
				// Only a connect attempt is flagged as failed; every failure marks the device
				// Unavailable and stops the polling chain.
				if (device.getState() == Device.State.Connecting) {
					setDeviceFailedToConnect(true);
				}
				setDeviceState(Device.State.Unavailable);
			}
	
			// All callers gathered since the request was sent get the same success value.
			trigger(mRequestInfoCallbacks, response.success());
			mRequestInfoCallbacks = null;
		}
	};

	@Override
	public void ping(Callback callback) {
		Log.d(TAG, "ping -> " + getDevice().getAddress());
		if (mRequestInfoCallbacks == null) {
			// A pending background poll is replaced by this request, whose success schedules the next.
			App.self().handler().removeCallbacks(mRequestInfoRunnable);
			mRequestInfoRunnable.run();
		}
		// The list is non-null here, because run() above created it or an earlier in-flight
		// request did.
		if (callback != null) {
			mRequestInfoCallbacks.add(callback);
		}
	}

	@Override
	public void connect(Callback callback) {
		Log.d(TAG, "connect -> " + getDevice().getAddress());
		// An already connected device is reported as a success with no network request.
		if (getDevice().getState() == Device.State.Connected) {
			trigger(callback, true);
		} else {
			setDeviceState(Device.State.Connecting);
			setDeviceFailedToConnect(false);
			ping(callback);
		}
	}

	@Override
	public void disconnect(Callback callback) {
		Log.d(TAG, "disconnect -> " + getDevice().getAddress());
		// Any state except Unavailable counts as a successful disconnect and drops the device back
		// to Available.
		final boolean disconnected = getDevice().getState() != Device.State.Unavailable;
		if (disconnected) {
			setDeviceState(Device.State.Available);
			App.self().handler().removeCallbacks(mRequestInfoRunnable);
		}
		trigger(callback, disconnected);
	}

	@Override
	public void push2tv(final Vod vod, long startSec, final Callback callback) {
		Log.d(TAG, "push2tv(" + vod.getId() + ", " + startSec + ") -> " + getDevice().getAddress());
		if (getDevice().getState() != Device.State.Connected) {
			trigger(callback, false);
		} else {
			String url = "api/push2tv/vod/" + vod.getId();
			// A start of zero or below is left out of the URL. For example, id 42 at 90 seconds
			// gives api/push2tv/vod/42/90, while 0 seconds gives api/push2tv/vod/42.
			if (startSec > 0) {
				url += "/" + startSec;
			}

			Request request = new GetRequest(buildUrl(url));
			request.send(new SafeNetworkCallback() {
				@Override
				protected void onSafeRequestComplete(Response response) {
					final boolean success = response.success();
					// A failed push records an empty id rather than keeping the previous one.
					setDeviceLastPushedAssetId(success ? vod.getId() : "");
					trigger(callback, success);
				}
			});
		}
	}

	private String buildUrl(String path) {
		String address = getDevice().getAddress();

		if (InetAddressUtils.isIPv6Address(address)) {
			return "http://[" + getDevice().getAddress() + "]:" + API_PORT + "/" + path;
		}
		return "http://" + getDevice().getAddress() + ":" + API_PORT + "/" + path;
	}
}
