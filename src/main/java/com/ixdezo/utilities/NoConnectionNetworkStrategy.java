package com.ixdezo.utilities;

import com.ixdezo.App;
import com.ixdezo.R;

import dev.matrix.networking.NetworkStrategy;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

import java.io.IOException;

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

        // I/O failures get a no-network toast, an unknown host too: without a network the host
        // lookup is what fails first. The result is false in every case.
        if ( error instanceof IOException ) {
            App.self().toast().text( R.string.noNetworkDialog_title1 ).show();
        }

        return false;
    }
}
