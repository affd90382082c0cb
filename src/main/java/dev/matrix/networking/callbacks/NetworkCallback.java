/*
 * Single hook that receives the Response of each finished request.
 */
package dev.matrix.networking.callbacks;

import dev.matrix.networking.Response;

public interface NetworkCallback {
    void onRequestComplete(Response response);
}
