/*
 * Receives a typed ResultT; ResultT.finish invokes it through the App handler.
 */
package com.ixdezo.api.ixdeZo.callbacks;

import com.ixdezo.api.ixdeZo.base.ResultT;

public interface ApiCallbackT<T> {
    void on(ResultT<T> result);
}
