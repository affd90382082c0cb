package com.ixdezo;

import com.ixdezo.api.discovery.Discovery;
import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.SessionConfig;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.providers.ActivityLogsProvider;
import com.ixdezo.api.ixdeZo.analytics.providers.GoogleAnalyticsProvider;
import com.ixdezo.api.ixdeZo.strategies.AnalyticsNetworkStrategy;
import com.ixdezo.api.ixdeZo.strategies.LogInNetworkStrategy;
import com.ixdezo.utilities.NoConnectionNetworkStrategy;

import dev.matrix.networking.NetworkStrategies;
import dev.matrix.networking.strategies.DefaultNetworkStrategies;

public class App extends dev.matrix.App {
    /**
     * Shared log tag; other tags here repeat its value as a "IxdeZo/" prefix.
     */
    public static final String TAG = "IxdeZo";

    /**
     * Analytics.self lasts as long as the process; a host that makes more than one App in it
     * (Robolectric makes one a test) must not register the providers again.
     */
    private static boolean sProvidersAdded;

    @Override
    public void onCreate() {
        super.onCreate();

        if (!sProvidersAdded) {
            sProvidersAdded = true;
            Analytics.self.addProvider(new GoogleAnalyticsProvider());
            Analytics.self.addProvider(new ActivityLogsProvider());
        }

        // One set for every session, so a burst of 403 replies leads to a single re-login.
        final NetworkStrategies strategies = new DefaultNetworkStrategies()
            .add(new NoConnectionNetworkStrategy())
            .add(new LogInNetworkStrategy())
            .add(new AnalyticsNetworkStrategy());
        Session.config = new SessionConfig() {
            @Override
            public void apply(Session session) {
                session.setStrategies(strategies);
            }
        };

        // Starts the device scanners whenever an activity is started (background discovery).
        Discovery.self.initialize(this);
    }
}
