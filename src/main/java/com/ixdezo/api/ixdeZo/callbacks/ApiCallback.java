/*
 * Receives a finished Result; Result.finish calls it on the App handler's thread.
 */
package com.ixdezo.api.ixdeZo.callbacks;

import com.ixdezo.api.ixdeZo.base.Result;

public interface ApiCallback {
    void on(Result result);
}
