/*
 * Forwards analytics events to a Google Analytics tracker configured from R.xml.analytics. Screens
 * become app-view hits, dialogs and clicks become events, and API calls become timing hits. If
 * creating the tracker throws, the constructor logs the error and leaves the tracker null, and
 * every method then does nothing.
 */
package com.ixdezo.api.ixdeZo.analytics.providers;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixdezo.api.R;
import com.ixdezo.api.ixdeZo.IxdeZoApi;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.analytics.Provider;
import com.ixdezo.api.ixdeZo.analytics.Trackable;
import com.ixdezo.api.ixdeZo.requests.VMRequest;

import dev.matrix.App;
import dev.matrix.networking.Request;

public class GoogleAnalyticsProvider implements Provider
{
    public static final String TAG = GoogleAnalyticsProvider.class.getSimpleName();
    /**
     * Null when construction failed; each method checks it before sending.
     */
    private Tracker mTracker;

    public GoogleAnalyticsProvider()
    {
        try
        {
            mTracker = GoogleAnalytics.getInstance(App.self()).newTracker(R.xml.analytics);
        }
        catch (Exception ex)
        {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void addView(Trackable trackable)
    {
        if (mTracker != null)
        {
            // The screen name is set on the tracker, so the view hit built next carries it, and
            // later hits from this tracker carry it too.
            mTracker.setScreenName(trackable.getTrackingInfo());
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void addDialog(Trackable trackable)
    {
        // Category "ui", action "dialog", labelled with the trackable's tracking info.
        if (mTracker != null)
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ui").setAction("dialog").setLabel(trackable.getTrackingInfo()).build());
    }

    @Override
    public void addClick(Trackable trackable, ClickEvent clickEvent)
    {
        // Unlike dialogs, the trackable's info goes in the action and the click event's string
        // form in the label.
        if (mTracker != null)
            mTracker.send(new HitBuilders.EventBuilder().setCategory("click").setAction(trackable.getTrackingInfo()).setLabel(clickEvent.toString()).build());
    }

    @Override
    public void addApi(Request request, long delayMs, boolean success)
    {
        // Only VMRequest instances are timed, labelled by their request type. The success flag is
        // not reported.
        if (mTracker != null && request instanceof VMRequest)
            mTracker.send(new HitBuilders.TimingBuilder().setCategory("api").setValue(delayMs).setLabel(IxdeZoApi.getRequestType(request).toString()).build());
    }
}
