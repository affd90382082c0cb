package com.ixdezo.api.support;

public abstract class AsyncTask {

	public final void start(Runnable callback) {
		start(callback, false);
	}

	public final void start(Runnable callback, boolean asyncCallback) {
		AsyncCallback result = new AsyncCallback(callback);
		// This extra count is held for the whole of run(). Work that ends synchronously inside
		// run() cannot fire the callback early. It fires once, after run() returns and all counts
		// end.
		result.startAsync(); // Increment

		run(result);

		if (asyncCallback) {
			result.endAsyncPost(); // Decrement and callback in posted in handler if can be run
		} else {
			result.endAsync(); // Decrement and callback can be run in current thread
		}
	}

	protected abstract void run(AsyncCallback result);
}
