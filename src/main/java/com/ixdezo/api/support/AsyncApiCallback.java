/*
 * Ties one pending API call to an AsyncCallback: construction counts the call as started, and any
 * result, whatever it holds, counts it as ended.
 */
package com.ixdezo.api.support;

import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;

public class AsyncApiCallback implements ApiCallback {

    private AsyncCallback mCallback;

    public AsyncApiCallback(AsyncCallback callback) {
        mCallback = callback; 
        callback.startAsync();
    }

    @Override
    public final void on(Result r) {
        mCallback.endAsync();
    }
}
