/*
 * Holds the subscriber shown on its screen and that subscriber's loaded social records, and names
 * the screen to the controller.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.SocialRecord;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

import java.util.Collections;
import java.util.List;

public class SubscriberModel extends ScreenModel
{
    public Subscriber subscriber;
    /**
     * Starts as an empty list so the adapter's size is 0 before the first load; loading replaces
     * the list rather than adding to it.
     */
    public List<SocialRecord> records = Collections.emptyList();
    /**
     * Stays 0 until the timeline loads, after which the adapter sets it to LAST_PAGE_REACHED.
     */
    public int recordsPagesLoaded = 0;

    public SubscriberModel set(Subscriber subscriber)
    {
        this.subscriber = subscriber;
        return this;
    }

    @Override
    protected ScreenFragment newFragment()
    {
        return new SubscriberFragment();
    }

    @Override
    public CharSequence getTitle(Controller controller)
    {
        return App.self().getString(R.string.subscriber_title);
    }

    @Override
    public String getTrackingInfo()
    {
        return "Subscriber";
    }
}
