/*
 * Turns a network Response or a bare Status into a status and an error text, then hands itself to
 * a callback through the App handler. The status is fixed in the constructor, so success() and
 * failure() only compare it with Ok.
 */
package com.ixdezo.api.ixdeZo.base;

import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;

import dev.matrix.App;
import dev.matrix.networking.Response;
import dev.matrix.networking.readers.JsonObjectReader;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class Result {

    public final Response response;
    public final Status status;
    public final String error;

    /**
     * Used by Status.finish; with no response, toString falls back to the status name.
     */
    Result(Status status) {
        this.response = null;
        this.status = status;
        this.error = "";
    }

    public Result(Response response) {
        this.response = response;
        int code = response.code();
        // The code checks come first, so a 2xx or 403 code decides the status even when
        // response.error() is set.
        if (200 <= code && code < 300) { // All 200 codes are ok.
            this.status = Status.Ok;
            this.error = "";
        } else if (code == 403) { // Forbidden
            this.status = Status.InsufficientPermissions;
            JsonObjectReader json = response.dataAsJsonObject();
            this.error = json.getString("error");
        } else if (response.error() instanceof UnknownHostException) {
            this.status = Status.ServerUnavailable;
            this.error = "Server unavailable";
        } else if( response.error() instanceof SocketTimeoutException){
            this.status = Status.Timeout;
            this.error = "Timeout error";
        }
        else {
            JsonObjectReader json = response.dataAsJsonObject();
            // The body's code field is mapped through Status.byErrorCode and defaults to -1
            // (Unknown); for example, a body code of 302 gives PinNotMatched and an unlisted 999
            // gives Unknown.
            this.status = Status.byErrorCode(json.getInt("code", Status.Unknown.errorCode));
            this.error = json.getString("error");
        }
    }

    /* ******************************************************************************************
    * Getters
    */
    public boolean success() {
        return (this.status == Status.Ok);
    }

    public boolean failure() {
        return (this.status != Status.Ok);
    }

    /* ******************************************************************************************
    * Finish
    */
    public void finish(final ApiCallback callback) {
        // The callback runs later on the handler's thread, not inside this call; a null callback
        // posts nothing.
        if (callback != null) {
            App.self().handler().post(new Runnable() {
                public void run () {
                    callback.on(Result.this);
                }
            });
        }
    }

    public static void finish(Result result, ApiCallback callback) {
        result.finish(callback);
    }

    /**
     * The Response is parsed into a Result even when callback is null.
     */
    public static void finish(Response response, ApiCallback callback) {
        (new Result(response)).finish(callback);
    }

    public String toString() {
        if (response != null) return response.toString(); else return status.name();
    }
}
