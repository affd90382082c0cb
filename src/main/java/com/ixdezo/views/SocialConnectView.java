/*
 * Shows a button-styled label that offers to connect one social network. initialize reads the
 * network type from the given SocialApi, picks its background and left icon, and fills the
 * layout's text with the network's display name.
 */
package com.ixdezo.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdezo.R;
import com.ixdezo.api.social.SocialApi;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.marshal.SocialConnectionMarshal;
import com.ixdezo.utilities.Inflater;

public class SocialConnectView extends TextView {
    public static final Inflater<SocialConnectView> inflater = Inflater.get(SocialConnectView.class, R.layout.view_social_connect);

    private SocialApi  mApi;
    private Controller mController;

    public SocialConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialConnectView initialize(Controller controller, SocialApi api) {
        mApi        = api;
        mController = controller;

        SocialConnection type = api.getType();
        setBackgroundResource(getSocialBackground(type));
        setCompoundDrawablesWithIntrinsicBounds(getSocialIcon(type), 0, 0, 0);
        // The string resource from getOriginalResourceId serves as a format, and the marshalled
        // network name fills its placeholder.
        setText(getContext().getString(getOriginalResourceId(), SocialConnectionMarshal.toString(type)));
        // Unlike the visible text, this uses the enum's own string form.
        setContentDescription("Connect " + api.getType());
        return this;
    }

    public SocialApi getApi () {
        return mApi;
    }

    private static int getSocialBackground(SocialConnection socialConnection) {
        switch (socialConnection) {
            case Facebook  : return R.drawable.facebook_flat_bg;
            case Twitter   : return R.drawable.twitter_flat_bg;
            case Vkontakte : return R.drawable.vkontakte_flat_bg;
            // Any other network returns 0, which leaves the view with no background and no left
            // icon.
            default        : return 0;
        }
    }

    private static int getSocialIcon(SocialConnection socialConnection) {
        switch (socialConnection) {
            case Facebook  : return R.drawable.facebook_flat;
            case Twitter   : return R.drawable.twitter_flat;
            case Vkontakte : return R.drawable.vkontakte_flat;
            default        : return 0;
        }
    }
}
