package com.ixdezo.api.support;

/**
 * mResult has no synchronization. Set it before the final endAsync() so the completion callback
 * can read it.
 */
public class AsyncCallbackT<T> extends AsyncCallback {

	private T mResult;

	public AsyncCallbackT() {
	}

	public AsyncCallbackT(Runnable callback) {
		super(callback);
	}

	/**
	 * Get the asynchronous result.
	 */
	public T getResult() {
		return mResult;
	}

	/**
	 * Set the asynchronous result.
	 */
	public void setResult(T result) {
		mResult = result;
	}
}
