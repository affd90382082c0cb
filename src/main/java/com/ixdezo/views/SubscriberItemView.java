/*
 * Shows a subscriber row with avatar and full name, and opens that subscriber's profile when
 * tapped. setData supplies the subscriber and controller that onClick later uses.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Subscriber;
import com.ixdezo.controls.ImageView;
import com.ixdezo.fragments.SubscriberModel;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.History;
import com.ixdezo.utilities.Inflater;

public class SubscriberItemView extends LinearLayout implements View.OnClickListener {
    public static final Inflater<SubscriberItemView> inflater = Inflater.get(SubscriberItemView.class, R.layout.view_subscriber_item);

    private Controller mController;
    private ImageView  mImage;
    private TextView   mName;
    /**
     * Starts as an empty subscriber, so getData does not return null before setData runs.
     */
    private Subscriber mSubscriber = new Subscriber();

    public SubscriberItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView)findViewById(R.id.subscriber_item_view_image);
        mName  = (TextView)findViewById(R.id.subscriber_item_view_name);
    }

    @Override
    public void onClick(View v) {
        // Uses the subscriber and controller from the latest setData and pushes the profile with
        // forward history.
        mController.show(new SubscriberModel().set(mSubscriber), History.Forward);
    }

    public Subscriber getData() {
        return mSubscriber;
    }

    public SubscriberItemView setData(Controller controller, Subscriber data) {
        mSubscriber = data;
        mController = controller;
        // The name is shown as first name, a space, then last name.
        mName.setText(mSubscriber.getFirstName() + " " + mSubscriber.getLastName());
        mImage.loadImageAsync(mSubscriber);
        return this;
    }
}
