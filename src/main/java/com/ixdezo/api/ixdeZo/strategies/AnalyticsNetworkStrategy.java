/*
 * Times API requests for analytics. handleRequest stores the current time on each VMRequest as
 * user data keyed by this strategy. handleResponse reads that time back and reports the elapsed
 * milliseconds and the success flag to Analytics.
 */
package com.ixdezo.api.ixdeZo.strategies;

import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.requests.VMRequest;

import dev.matrix.networking.NetworkStrategy;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;

public class AnalyticsNetworkStrategy extends NetworkStrategy {

    @Override
    public void handleRequest(Request request) {
        if (request instanceof VMRequest) {
            request.userData(this, System.currentTimeMillis());
        }
    }

    @Override
    public boolean handleResponse(Request request, Response response, NetworkCallback callback) {
        if (request instanceof VMRequest) {
            long startTime = (long) request.userData(this);
            long endTime = System.currentTimeMillis();

            Analytics.self.addApi(request, endTime - startTime, response.success());
        }

        // Returns false so the response is not taken over and reaches its normal callback.
        return false;
    }

}
