/*
 * Counts outstanding asynchronous jobs and runs a stored Runnable when the count falls back to
 * zero; each startAsync must be paired with one endAsync or endAsyncPost.
 */
package com.ixdezo.api.support;

import dev.matrix.App;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AsyncCallback implements Runnable {

	private AtomicInteger mCounter = new AtomicInteger();
	private AtomicReference<Runnable> mCallback = new AtomicReference<Runnable>();

	public AsyncCallback() {
	}

	public AsyncCallback(Runnable callback) {
		mCallback.set(callback);
	}

	@Override
	public void run() {
		// getAndSet(null) lets the Runnable run at most once, even if the count reaches zero
		// again.
		Runnable r = mCallback.getAndSet(null);
		if (r != null) {
			r.run();
		}
	}

	public int getCounter() {
		return mCounter.get();
	}

	public void startAsync() {
		mCounter.incrementAndGet();
	}

	public void endAsync() {
		if (mCounter.decrementAndGet() == 0) {
			run();
		}
	}

	public void endAsyncPost() {
		if (mCounter.decrementAndGet() == 0) {
			App.self().handler().post(this);
		}
	}
}
