/*
 * Default strategy set with logging added first, then retries on I/O failure.
 */
package dev.matrix.networking.strategies;

import dev.matrix.networking.NetworkStrategies;

public class DefaultNetworkStrategies extends NetworkStrategies {

    public DefaultNetworkStrategies() {
        this.add(new LoggingNetworkStrategy());
        this.add(new RetriesNetworkStrategy());
    }

}
