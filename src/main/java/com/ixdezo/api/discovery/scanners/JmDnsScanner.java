/*
 * Finds devices with the JmDNS library in two ways. A long-lived listener requests details for
 * each added service and yields its first IPv4 address, and onRefresh lists the services
 * synchronously and yields them on the app handler. JmDNSNull is a do-nothing JmDNS held whenever
 * no real instance is open, so the start, stop and refresh paths can call it without null checks.
 * getJmDNS rebuilds the real instance whenever the local connection address changes and moves the
 * listener onto the new one. A multicast lock is held from onStart to onStop and also around each
 * refresh.
 */
package com.ixdezo.api.discovery.scanners;

import android.util.Log;

import com.ixdezo.api.connectivity.Connectivity;
import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.discovery.Scanner;
import com.ixdezo.api.discovery.apis.StbApi;
import com.ixdezo.api.support.AsyncCallback;

import dev.matrix.App;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

public class JmDnsScanner extends Scanner {
	public static final String TAG = Discovery.TAG + "/" + JmDnsScanner.class.getSimpleName();
	public static final String SERVICE_TYPE = "_ixdezo._tcp.local.";
	/**
	 * Milliseconds that requestServiceInfo may wait for a service's details.
	 */
	public static final int TIMEOUT = 1000;

	/**
	 * Every method does nothing or returns null, false or an empty result. A refresh with no open
	 * instance therefore lists zero devices, and closing it is harmless.
	 */
	private static final JmDNS JmDNSNull = new JmDNS() {
		@Override
		public String getName() {
			return "";
		}

		@Override
		public String getHostName() {
			return "";
		}

		@Override
		public InetAddress getInterface() throws IOException {
			return null;
		}

		@Override
		public ServiceInfo getServiceInfo(String type, String name) {
			return null;
		}

		@Override
		public ServiceInfo getServiceInfo(String type, String name, long timeout) {
			return null;
		}

		@Override
		public ServiceInfo getServiceInfo(String type, String name, boolean persistent) {
			return null;
		}

		@Override
		public ServiceInfo getServiceInfo(String type, String name, boolean persistent, long timeout) {
			return null;
		}

		@Override
		public void requestServiceInfo(String type, String name) {
		}

		@Override
		public void requestServiceInfo(String type, String name, boolean persistent) {
		}

		@Override
		public void requestServiceInfo(String type, String name, long timeout) {
		}

		@Override
		public void requestServiceInfo(String type, String name, boolean persistent, long timeout) {
		}

		@Override
		public void addServiceTypeListener(ServiceTypeListener serviceTypeListener) throws IOException {
		}

		@Override
		public void removeServiceTypeListener(ServiceTypeListener serviceTypeListener) {
		}

		@Override
		public void addServiceListener(String type, ServiceListener serviceListener) {
		}

		@Override
		public void removeServiceListener(String type, ServiceListener serviceListener) {
		}

		@Override
		public void registerService(ServiceInfo serviceInfo) throws IOException {
		}

		@Override
		public void unregisterService(ServiceInfo serviceInfo) {
		}

		@Override
		public void unregisterAllServices() {
		}

		@Override
		public boolean registerServiceType(String type) {
			return false;
		}

		@Override
		public void printServices() {
		}

		@Override
		public ServiceInfo[] list(String type) {
			return new ServiceInfo[0];
		}

		@Override
		public ServiceInfo[] list(String type, long timeout) {
			return new ServiceInfo[0];
		}

		@Override
		public Map<String, ServiceInfo[]> listBySubtype(String type) {
			return Collections.emptyMap();
		}

		@Override
		public Map<String, ServiceInfo[]> listBySubtype(String type, long timeout) {
			return Collections.emptyMap();
		}

		@Override
		public Delegate getDelegate() {
			return null;
		}

		@Override
		public Delegate setDelegate(Delegate delegate) {
			return delegate;
		}

		@Override
		public void close() throws IOException {
		}
	};

	private JmDNS mJmDNS = JmDNSNull;
	private WiFiLock mWiFiLock = new WiFiLock(TAG);
	/**
	 * The address the current real instance was created on, compared in getJmDNS to detect a
	 * network change.
	 */
	private InetAddress mAddress;

	public JmDnsScanner(Discovery discovery) {
		super(discovery);
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		try {
			// Holding the multicast lock lets the Wi-Fi interface deliver the multicast DNS
			// replies that the listener waits for.
			mWiFiLock.acquire();
			mJmDNS = getJmDNS();
			mJmDNS.addServiceListener(SERVICE_TYPE, mServiceListener);
		} catch (Exception ex) {
			Log.e(TAG, "onStart", ex);
		}
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		try {
			if (mJmDNS != null) {
				mJmDNS.removeServiceListener(SERVICE_TYPE, mServiceListener);
				// Closed, so its socket and threads go with the stop; onStart creates a new one.
				mJmDNS.close();
				mJmDNS = JmDNSNull;
			}
		} catch (Exception ex) {
			Log.w(TAG, "onStop", ex);
		} finally {
			// Balances the acquire in onStart even when closing throws.
			mWiFiLock.release();
		}
	}

	@Override
	protected void onRefresh(AsyncCallback callback) {
		Log.d(TAG, "onRefresh");

		try {
			// The lock is reference-counted, so this acquire nests inside the one held since
			// onStart and its release does not end the listener's hold.
			mWiFiLock.acquire();

			// May recreate the instance if the address changed; the query itself runs on the
			// calling thread.
			final ServiceInfo[] list = getJmDNS().list(SERVICE_TYPE);
			Log.d(TAG, "onRefresh -> found " + list.length + " devices");

			// Marks the callback busy before posting; the finally block in the posted task ends it
			// even if a yield throws.
			callback.startAsync();
			App.self().handler().post(new Runnable() {
				@Override
				public void run() {
					try {
						for (ServiceInfo info : list) {

							Inet4Address[] addresses = info.getInet4Addresses();

							// Only the first IPv4 address is used, and a service with none is
							// logged and skipped.
							if(addresses.length > 0)
								yieldDevice(info.getInet4Addresses()[0].getHostAddress(), info.getName(), new StbApi());
							else
								Log.d(TAG, "onRefresh -> device (no address) - :" + info);

						}
					} catch (Exception ex) {
						Log.w(TAG, "onRefresh", ex);
					} finally {
						callback.endAsync();
					}
				}
			});
		} catch (Exception ex) {
			Log.w(TAG, "onRefresh", ex);
		} finally {
			// The posted task only reads the already fetched list, so the lock can be released
			// before it runs.
			mWiFiLock.release();
		}
	}

	private synchronized JmDNS getJmDNS() {

		// Tries getConnectionAddress(true) first and falls back to getConnectionAddress(false)
		// when that gives null.
		InetAddress address = Connectivity.self.getConnectionAddress(true);
		if(address == null)
			address = Connectivity.self.getConnectionAddress(false);

		if (mJmDNS == JmDNSNull || mAddress == null || mAddress.equals(address) == false) {
			// A live instance has the service listener (onStart adds it), which the new one takes over.
			boolean listening = mJmDNS != JmDNSNull;
			try {
				// Closing JmDNSNull does nothing, so this is only a real shutdown for a live
				// instance.
				if (mJmDNS != null)
					mJmDNS.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			try {

				// With no known address, JmDNS picks the interface itself.
				if(address != null)
					mJmDNS = JmDNS.create(address, address.getHostAddress());
				else
					mJmDNS = JmDNS.create();
				// Recorded only after a successful create, so a failure leaves the old value and
				// the next call tries again.
				mAddress = address;
				if (listening)
					mJmDNS.addServiceListener(SERVICE_TYPE, mServiceListener);
			} catch (Exception ex) {
				Log.e(TAG, "getJmDNS", ex);
				// On failure the no-op instance is kept, so callers still run but see no services
				// until a later call succeeds.
				mJmDNS = JmDNSNull;
			}
		}

		return mJmDNS;
	}

	private ServiceListener mServiceListener = new ServiceListener() {
		@Override
		public void serviceAdded(ServiceEvent event) {
			Log.v(TAG, "serviceAdded(" + event + ")");
			try {
				// Asks for full details; serviceResolved is called when they arrive within
				// TIMEOUT.
				event.getDNS().requestServiceInfo(event.getType(), event.getName(), TIMEOUT);
			} catch (Exception ex) {
				Log.w(TAG, "serviceAdded", ex);
			}
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
			// Removal is only logged; no device is withdrawn.
			Log.v(TAG, "serviceRemoved(" + event + ")");
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
			Log.d(TAG, "serviceResolved(" + event + ")");
			try {
				// A service with no IPv4 address makes the index throw, which is caught and
				// logged.
				yieldDevice(event.getInfo().getInet4Addresses()[0].getHostAddress(), event.getInfo().getName(), new StbApi());
			} catch (Exception ex) {
				Log.w(TAG, "serviceResolved", ex);
			}
		}
	};
}
