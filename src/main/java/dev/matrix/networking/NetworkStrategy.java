package dev.matrix.networking;

import dev.matrix.networking.callbacks.NetworkCallback;

/**
 * A step a Session applies to each of its requests: it sees the request before it is sent and may
 * take over the response before the request's own callback gets it.
 */
public abstract class NetworkStrategy {

    /**
     * Called before the request goes on the wire.
     */
    public abstract void handleRequest(Request request);

    /**
     * Called with the response before the callback; true means the strategy has taken the response
     * over and the callback is not called with it.
     */
    public abstract boolean handleResponse(Request request, Response response, NetworkCallback callback);
}
