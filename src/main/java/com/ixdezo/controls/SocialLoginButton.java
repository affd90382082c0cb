/*
 * Social login button for one network. initialize sets the logo, label and content description
 * from the API type, and getApi returns that API. Click listeners are attached to the first child
 * and always receive this button as the view.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdezo.R;
import com.ixdezo.api.social.SocialApi;
import com.ixdezo.marshal.SocialConnectionMarshal;
import com.ixdezo.utilities.Inflater;

public class SocialLoginButton extends FrameLayout {

    public static final Inflater<SocialLoginButton> inflater =
            Inflater.get(SocialLoginButton.class, R.layout.control_social_login);

    private SocialApi mApi;

    public SocialLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(SocialApi api) {
        mApi = api;

        android.widget.ImageView logo = (android.widget.ImageView) findViewById(R.id.control_social_login_logo);
        logo.setImageResource(SocialConnectionMarshal.getBigIcon(api.getType()));

        TextView text = (TextView) findViewById(R.id.control_social_login_text);
        text.setText(SocialConnectionMarshal.toString(api.getType()));

        // Built from the enum's string form of the API type, not a string resource.
        setContentDescription("Social " + api.getType()); // No localization for content description
    }

    public SocialApi getApi() {
        return mApi;
    }

    /**
     * Needs the layout already inflated, since it wires the first child. The wrapper passes this
     * button to the listener instead of the child, so the listener can call getApi().
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        getChildAt(0).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                l.onClick(SocialLoginButton.this);
            }
        });
    }
}
