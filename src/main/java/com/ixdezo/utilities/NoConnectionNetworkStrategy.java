package com.ixdezo.utilities;

import com.ixdezo.App;
import com.ixdezo.R;

import dev.matrix.networking.NetworkStrategy;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Network strategy that only reacts to responses; requests pass through untouched.
 */
public class NoConnectionNetworkStrategy extends NetworkStrategy {

    @Override
    public void handleRequest( Request request ) {
    }

    @Override
    public boolean handleResponse( Request request, Response response, NetworkCallback callback ) {

        Throwable error = response.error();

        // I/O failures other than an unknown host get a no-network toast, so DNS failures stay
        // silent. The result is false in every case.
        if ( error instanceof IOException && !( error instanceof UnknownHostException ) ) {
            App.self().toast().text( R.string.noNetworkDialog_title1 ).show();
        }

        return false;
    }
}
