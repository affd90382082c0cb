/*
 * Collects navigation and server-interaction events as JSON objects in a shared array and posts
 * them as one batch to the "activitylogs" endpoint. addView, addDialog and addApi build each
 * object through obtainActivity and pass it to addActivity. addActivity either flushes at once
 * when the array grows past the limit or schedules run on the app handler. run cancels pending
 * flushes, sends the array and starts a new one; both methods are synchronized on the provider, so
 * an addition cannot interleave with the swap. Clicks are not recorded.
 */
package com.ixdezo.api.ixdeZo.analytics.providers;

import android.util.Log;

import com.ixdezo.api.ixdeZo.IxdeZoApi;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.analytics.Provider;
import com.ixdezo.api.ixdeZo.analytics.Trackable;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;

import dev.matrix.App;
import dev.matrix.networking.Request;
import dev.matrix.networking.body.JsonArrayBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogsProvider implements Provider, Runnable
{
    private static final String TAG = ActivityLogsProvider.class.getSimpleName();

    /**
     * The check is "greater than", so the 21st queued object triggers the flush.
     */
    private static final int MSG_LIMIT = 20;
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int MSG_TIMEOUT = 5 * 60 * 1000;
    private JsonArrayBody mActivities = new JsonArrayBody();

    public enum Activity
    {
        MenuNavigation("Menu Navigation"),
        ServerInteraction("Server interaction"),
        PlayMedia("Play Media"),
        StopMedia("Stop Media"),
        FreeSearch("Free search"),
        CacheQueries("Cache queries");

        private String mData;

        Activity(String data)
        {
            mData = data;
        }

        public String getData()
        {
            return mData;
        }
    }

    private synchronized void addActivity(JSONObject activity)
    {
        mActivities.put(activity);
        // Every non-flushing call posts another delayed run without removing earlier ones, so the
        // oldest pending post fires five minutes after the first unflushed event, and run then
        // cancels the rest.
        if (mActivities.length() > MSG_LIMIT)
            run();
        else
            App.self().handler().postDelayed(this, MSG_TIMEOUT);
    }

    private JSONObject obtainActivity(Activity activity) throws JSONException
    {
        JSONObject object = new JSONObject();
        object.put("event", activity.getData());
        // Milliseconds since the epoch, taken when the object is built.
        object.put("timestamp", System.currentTimeMillis());
        return object;
    }

    @Override
    public void addClick(Trackable trackable, ClickEvent clickEvent) {}

    @Override
    public void addView(Trackable trackable)
    {
        try
        {
            // Dialogs are logged with the same MenuNavigation event and "section" field as screen
            // views.
            JSONObject object = obtainActivity(Activity.MenuNavigation);
            object.put("section", trackable.getTrackingInfo());
            addActivity(object);
        }
        catch (Exception ex)
        {
            // A failure from getTrackingInfo or from building the JSON is logged and the event is
            // dropped.
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void addDialog(Trackable trackable)
    {
        try
        {
            JSONObject object = obtainActivity(Activity.MenuNavigation);
            object.put("section", trackable.getTrackingInfo());
            addActivity(object);
        }
        catch (Exception ex)
        {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void addApi(Request request, long delayMs, boolean success)
    {
        // Its own posts are left out: each carries the batch before it, so batches would nest without end.
        if (IxdeZoApi.getRequestType(request) == RequestType.ActivityLogs)
            return;
        try
        {
            JSONObject object = obtainActivity(Activity.ServerInteraction);
            object.put("delay", delayMs);
            object.put("request", request.toString());
            addActivity(object);
        }
        catch (Throwable ex)
        {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public synchronized void run()
    {
        // Clears every pending delayed post of this runnable, whether run was called by the limit
        // check or by the handler.
        App.self().handler().removeCallbacks(this);

        try
        {
            // Sent without a callback, so the outcome is not observed here; a failed send still
            // clears the batch below, and those events are not resent.
            new VMPostRequest(RequestType.ActivityLogs, "activitylogs").body(mActivities).send();
        }
        catch (Exception ex)
        {
            Log.e(TAG, Log.getStackTraceString(ex));
        }

        // A new array is assigned rather than emptying the old one, so the object given to the
        // request as its body is not changed by later additions.
        mActivities = new JsonArrayBody();
    }
}
