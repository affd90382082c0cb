/*
 * Finds devices through Android's DNS-SD discovery for one service type, resolves each found
 * service, and yields its host address and decoded name as a device driven by a new StbApi. Every
 * listener callback hands its work to sExecutor, where the flags and the resolve queue are
 * updated. Resolves run one at a time: a service found while another is resolving waits in a
 * queue. Both a resolve result and a resolve failure start the next queued one. A failure to start
 * discovery, whether thrown or reported, retries onStart after 60 seconds until onStop cancels the
 * retry.
 */
package com.ixdezo.api.discovery.scanners;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.discovery.Scanner;
import com.ixdezo.api.discovery.apis.StbApi;
import com.ixdezo.api.support.AsyncCallback;

import dev.matrix.App;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AndroidNsdScanner extends Scanner implements NsdManager.DiscoveryListener, NsdManager.ResolveListener {
	public static final String TAG = Discovery.TAG + "/" + AndroidNsdScanner.class.getSimpleName();
	public static final String SERVICE_TYPE = "_ixdezo._tcp.";
	public static final int SERVICE_RECONNECT_TIMEOUT = 60 * 1000;

	private NsdManager mNsdManager;
	/**
	 * Prevents a second discoverServices call. It is set right after the call succeeds and again
	 * by onDiscoveryStarted, and it is cleared by the stopped and failed callbacks.
	 */
	private boolean mStarted = false;
	/**
	 * True while a resolveService call is outstanding; resolve() queues while it is set.
	 */
	private boolean mResolving = false;
	private Queue<NsdServiceInfo> mResolveQueue = new LinkedList<>();
	/**
	 * The pending retry from scheduleReconnect, kept so onStop can cancel it.
	 */
	private ScheduledFuture<?> mReconnect;

	public AndroidNsdScanner(Discovery discovery) {
		super(discovery);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		try {
			if (mStarted == false) {
				getNsdManager().discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, this);
				mStarted = true;
			}
		} catch (Exception ex) {
			Log.e(TAG, "onStart", ex);
			// A thrown start, such as a missing NSD service, is retried later instead of being
			// reported.
			scheduleReconnect();
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		// A pending retry is dropped with the stop; the next onStart() starts discovery again.
		if (mReconnect != null)
			mReconnect.cancel(false);

		try {
			if (mStarted == true) {
				// mStarted is not cleared here; onDiscoveryStopped or onStopDiscoveryFailed clears
				// it when the platform answers.
				getNsdManager().stopServiceDiscovery(this);
			}
		} catch (Exception ex) {
			Log.w(TAG, "onStop", ex);
		}
	}

	@Override
	protected void onRefresh(AsyncCallback callback) {
		// Devices arrive only through the discovery listener, so a refresh does nothing beyond
		// logging.
		Log.d(TAG, "onRefresh skipped");
	}

	@Override
	public void onDiscoveryStarted(final String serviceType) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "onDiscoveryStarted('" + serviceType + "')");
				mStarted = true;
			}
		});
	}

	@Override
	public void onDiscoveryStopped(final String serviceType) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "onDiscoveryStopped('" + serviceType + "')");
				mStarted = false;
			}
		});
	}

	@Override
	public void onStartDiscoveryFailed(final String serviceType, final int errorCode) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "onStartDiscoveryFailed('" + serviceType + "', " + errorCode + ")");
				mStarted = false;
				scheduleReconnect();
			}
		});
	}

	@Override
	public void onStopDiscoveryFailed(final String serviceType, final int errorCode) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "onStopDiscoveryFailed('" + serviceType + "', " + errorCode + ")");
				mStarted = false;
			}
		});
	}

	@Override
	public void onServiceFound(final NsdServiceInfo serviceInfo) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "onServiceFound('" + serviceInfo + "')");

				try {
					// Only an exact match on the service type string is resolved; anything else is
					// ignored.
					if (serviceInfo != null && serviceInfo.getServiceType().equals(SERVICE_TYPE)) {
						resolve(serviceInfo);
					}
				} catch (Exception ex) {
					Log.w(TAG, "onServiceFound", ex);
				}
			}
		});
	}

	@Override
	public void onServiceLost(final NsdServiceInfo serviceInfo) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A lost service is only logged; no device is removed here.
				Log.v(TAG, "onServiceLost('" + serviceInfo + "')");
			}
		});
	}

	@Override
	public void onServiceResolved(final NsdServiceInfo serviceInfo) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "onServiceResolved('" + serviceInfo + "')");

				try {
					if (serviceInfo != null) {
						yieldDevice(serviceInfo.getHost().getHostAddress(), getServiceName(serviceInfo), new StbApi());
					}
				} catch (Exception ex) {
					Log.w(TAG, "onServiceResolved", ex);
				} finally {
					// Runs even when yielding throws, so one bad result cannot stall the queue.
					tryResolveNext();
				}
			}
		});
	}

	@Override
	public void onResolveFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "onResolveFailed('" + serviceInfo + "', " + errorCode + ")");
				// A failed resolve is not retried; the queue just moves on to the next service.
				tryResolveNext();
			}
		});
	}

	private NsdManager getNsdManager() {
		if (mNsdManager == null) {
			// Fetched once and reused for discovery and every resolve.
			mNsdManager = (NsdManager) App.self().getSystemService(Context.NSD_SERVICE);
		}
		return mNsdManager;
	}

	private void scheduleReconnect() {
		mReconnect = sExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		}, SERVICE_RECONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
	}

	private void resolve(NsdServiceInfo serviceInfo) {
		// Only one resolve may be outstanding, so the rest wait in FIFO order.
		if (mResolving) {
			mResolveQueue.offer(serviceInfo);
		} else {
			getNsdManager().resolveService(serviceInfo, this);
			mResolving = true;
		}
	}

	/**
	 * The doubled form is removed first so its inner \032 is not turned into a space: Box\032One
	 * becomes "Box One", while Box\\032One becomes "BoxOne".
	 */
	private String getServiceName(NsdServiceInfo serviceInfo) {
		// Decodes escaped spaces ("\032") in the service name
		return serviceInfo.getServiceName().replace("\\\\032", "").replace("\\032", " ");
	}

	private void tryResolveNext() {
		Log.v(TAG, "tryResolveNext");
		try {
			NsdServiceInfo serviceInfo = mResolveQueue.poll();
			// An empty queue clears the flag, so the next service found is resolved at once.
			if (serviceInfo != null) {
				mResolving = true;
				getNsdManager().resolveService(serviceInfo, AndroidNsdScanner.this);
			} else {
				mResolving = false;
			}
		} catch (Exception ex) {
			Log.w(TAG, "tryResolveNext", ex);
			// Clearing the flag after a failed call stops later services from being queued
			// forever.
			mResolving = false;
		}
	}
}
