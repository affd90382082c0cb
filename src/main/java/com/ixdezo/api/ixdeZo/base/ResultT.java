/*
 * Adds a typed payload to Result and delivers it to a typed callback through the same App handler.
 * finishObject and finishArray build the payload from the response body by reflection and then
 * deliver it.
 */
package com.ixdezo.api.ixdeZo.base;

import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;

import dev.matrix.App;
import dev.matrix.networking.Response;

public class ResultT<T> extends Result {

    public final T object;

    public ResultT(Status status, T object) {
        super(status);
        this.object = object;
    }

    public ResultT(Response response, T object) {
        super(response);
        this.object = object;
    }

    /* ******************************************************************************************
    * Getters
    */
    @Override
    public boolean success() {
        // Adds one case to the status check: a response whose code is exactly 200 but which has no
        // object is not a success. For example, 200 with a null object gives false, while 201 with
        // a null object still gives true when the status is Ok.
        return (response == null || response.code() != 200 || object != null) && super.success();
    }

    /* ******************************************************************************************
    * Finish
    */
    public void finish(final ApiCallbackT<T> callback) {
        if (callback != null) {
            App.self().handler().post(new Runnable() {
                public void run () {
                    callback.on(ResultT.this);
                }
            });
        }
    }

    public static<T> void finish(T object, Response response, ApiCallbackT<T> callback) {
        (new ResultT<T>(response, object)).finish(callback);
    }

    public static <T extends ApiObject> void finishObject(Class<T> clazz, Response response, ApiCallbackT<T> callback) {
        try {
            // Needs an accessible no-argument constructor. If creation or set throws, finish is
            // never reached and the exception is rethrown wrapped in a RuntimeException.
            T obj = clazz.newInstance();
            obj.set(response.dataAsJsonObject());
            finish(obj, response, callback);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends ApiArray> void finishArray(Class<T> clazz, Response response, ApiCallbackT<T> callback) {
        try {
            T obj = clazz.newInstance();
            // Works like finishObject but fills the array from the body read as a JSON array.
            obj.set(response.dataAsJsonArray());
            finish(obj, response, callback);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
