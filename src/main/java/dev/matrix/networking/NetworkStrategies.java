/*
 * Composes several strategies into one: it is itself a `NetworkStrategy` that forwards each hook
 * to its list in insertion order. Every strategy sees each outgoing request, but a response stops
 * at the first strategy that claims it. A read-write lock lets many connections run the hooks at
 * once, while `add` and `remove` wait for running hooks and block new ones.
 */
package dev.matrix.networking;

import dev.matrix.networking.callbacks.NetworkCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NetworkStrategies extends NetworkStrategy implements Iterable<NetworkStrategy>, Serializable
{
	// Serialized with the set (the JDK's locks are serializable and come back unlocked), so a
	// deserialized set can be used.
	private ReadWriteLock mLock;
	/**
	 * Lock views are cached so each call does not fetch them again from `mLock`.
	 */
	private Lock mReadLock;
	private Lock mWriteLock;
	private List<NetworkStrategy> mStrategies;

	public NetworkStrategies()
	{
		mStrategies = new ArrayList<>();
		mLock = new ReentrantReadWriteLock();
		mReadLock = mLock.readLock();
		mWriteLock = mLock.writeLock();
	}

	/**
	 * Fills the list without locking, since no other thread can reach the object during
	 * construction.
	 */
	public NetworkStrategies(NetworkStrategy... aStrategies)
	{
		this();
		Collections.addAll(mStrategies, aStrategies);
	}

	public NetworkStrategies add(NetworkStrategy aStrategy)
	{
		mWriteLock.lock();
		try {
			mStrategies.add(aStrategy);
		} finally {
			mWriteLock.unlock();
		}
		return this;
	}

	public NetworkStrategies remove(NetworkStrategy aStrategy)
	{
		mWriteLock.lock();
		try {
			mStrategies.remove(aStrategy);
		} finally {
			mWriteLock.unlock();
		}
		return this;
	}

	@Override
	public void handleRequest(Request aRequest)
	{
		mReadLock.lock();
		try {
			for (NetworkStrategy strategy : mStrategies)
				strategy.handleRequest(aRequest);
		} finally {
			mReadLock.unlock();
		}
	}

	@Override
	public boolean handleResponse(Request aRequest, Response aResponse, NetworkCallback aCallback)
	{
		mReadLock.lock();
		try {
			// With strategies A, B and C, if B returns true then C is never asked and the result
			// is true; false means none claimed the response.
			for (NetworkStrategy strategy : mStrategies)
				if (strategy.handleResponse(aRequest, aResponse, aCallback))
					return true;
			return false;
		} finally {
			mReadLock.unlock();
		}
	}

	@Override
	public Iterator<NetworkStrategy> iterator()
	{
		return mStrategies.iterator();
	}
}
