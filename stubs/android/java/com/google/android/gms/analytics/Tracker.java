// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves:
// only what GoogleAnalyticsProvider calls. Nothing is sent over the network.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records every hit it is sent in hits, oldest first. A hit holds the builder's parameters plus
 * the screen name set at the time ("&cd"), as Google Analytics does.
 */
public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();

    private String mScreenName;

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        // Google Analytics also merges the tracking id, client id and other tracker fields; this
        // stub adds only the screen name.
        if (mScreenName != null) {
            hit.put("&cd", mScreenName);
        }
        hits.add(hit);
    }
}
