/*
 * Resends a request that failed with an IOException, keeping the attempt count in the request's
 * user data under this strategy. It allows up to mRetriesLimit retries, 3 by default, and returns
 * true only when a resend was issued.
 */
package dev.matrix.networking.strategies;

import dev.matrix.networking.NetworkStrategy;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

import java.io.IOException;

public class RetriesNetworkStrategy extends NetworkStrategy {

    private int mRetriesLimit;

    public RetriesNetworkStrategy() {
        this(3);
    }

    public RetriesNetworkStrategy(int retriesLimit) {
        mRetriesLimit = retriesLimit;
    }

    @Override
    public void handleRequest(Request request) {
    }

    @Override
    public boolean handleResponse(Request request,
                                  Response response,
                                  NetworkCallback callback) {
        boolean retried = false;
        // Other errors, and responses without an IOException, pass through untouched.
        if (response.error() instanceof IOException) {
            // The count is keyed by this strategy instance, so each instance keeps its own count
            // on the same request.
            Integer count = (Integer) request.userData(this);
            // The first failure stores 0. With a limit of 3, failures store 0, 1 and 2 and each
            // triggers a resend, while the fourth failure (count 3) is not retried.
            count = count == null ? 0 : count + 1;
            if (count < mRetriesLimit) {
                request.userData(this, count);
                // The resend reuses the original callback, so the eventual result goes to the
                // first caller.
                request.send(callback);
                retried = true;
            }
        }

        return retried;
    }

}
