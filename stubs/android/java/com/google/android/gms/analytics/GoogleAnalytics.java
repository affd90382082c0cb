// Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry serves:
// only what GoogleAnalyticsProvider calls. Nothing is sent over the network.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.SparseArray;

/**
 * One instance per process. It keeps one tracker per configuration resource, so a test reaches the
 * app's tracker with getInstance(context).newTracker(R.xml.analytics).
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final SparseArray<Tracker> mTrackers = new SparseArray<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * Google Analytics loads tracker settings from this resource; the stub only keys trackers by
     * its id.
     */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = mTrackers.get(configResId);
        if (tracker == null) {
            tracker = new Tracker();
            mTrackers.put(configResId, tracker);
        }
        return tracker;
    }
}
