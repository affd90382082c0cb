/*
 * Renders one social network row with a connect toggle and a publish toggle. After inflation via
 * inflater, initialize binds the API and controller, and update(Profile) keeps the toggles in line
 * with the profile's connections. Connecting first authorizes with the network and then sends the
 * credentials to the profile. Disconnecting and publish toggling call the profile directly. Each
 * request disables the affected controls and calls update(profile) when it ends.
 */
package com.ixdezo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdezo.R;
import com.ixdezo.api.social.SocialApi;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.analytics.Trackable;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.marshal.SocialConnectionMarshal;
import com.ixdezo.utilities.Inflater;

public class SettingsSocialItem extends LinearLayout implements Trackable {

    /**
     * Shared factory that inflates this item's layout; SettingsSocialGroup uses it to add one item
     * per API.
     */
    public static final Inflater<SettingsSocialItem> inflater = 
            Inflater.get(SettingsSocialItem.class, R.layout.view_settings_social_item);

    private Controller mController;
    private SocialApi mApi;

    private TextView mTitle;
    private TextView mConnect;
    private TextView mPublish;

    public SettingsSocialItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the child views exist. The listeners set here read mApi and mController, which
        // only initialize supplies.
        super.onFinishInflate();

        mTitle = (TextView) findViewById(R.id.title);
        mConnect = (TextView) findViewById(R.id.connect);
        mConnect.setOnClickListener(mConnectOnClickListener);
        mPublish = (TextView) findViewById(R.id.publish);
        mPublish.setOnClickListener(mPublishOnClickListener);
    }

    public SocialApi getApi() {
        return mApi;
    }

    public SettingsSocialItem initialize(Controller controller, SocialApi api) {
        mApi = api;
        mController = controller;

        String networkName = SocialConnectionMarshal.toString(api.getType());
        // The connect view's own text resource is used as a format string, with the network name
        // filled in.
        mConnect.setText(getContext().getString(mConnect.getOriginalResourceId(), networkName));
        mTitle.setText(networkName);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(
                SocialConnectionMarshal.getIcon(api.getType()), 0, 0, 0);

        // Passing null leaves both toggles disabled until a real profile arrives.
        update(null);

        return this;
    }

    /**
     * With a profile, connect is always enabled and checked when the network is connected. Publish
     * can be enabled only while connected, and is checked when the network is in the post-enabled
     * set.
     */
    public SettingsSocialItem update(Profile profile) {
        if (profile == null) {
            mConnect.setEnabled(false);
            mPublish.setEnabled(false);
        } else {
            boolean connected = profile.getSocialConnections().contains(mApi.getType());
            mConnect.setEnabled(true);
            mConnect.setChecked(connected);
            mPublish.setEnabled(connected);
            mPublish.setChecked(profile.getPostEnabledConnections().contains(mApi.getType()));
        }
        return this;
    }

    private void connect(final Profile profile, SocialCredentials credentials, final Progress progress) {
        Analytics.self.addClick(this, ClickEvent.SocialConnect);
        // Pairs with the endAsync in the result callback below.
        progress.startAsync();

        profile.connectToSocial(credentials, new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.success()) {
                    update(profile);
                }  else {
                    mController.toast().text(result.error).show();
                }

                progress.endAsync();
            }
        });
    }

    /**
     * Both toggles are disabled for the duration of the request. update(profile) in the callback
     * enables them again whatever the result.
     */
    private void disconnect(final Profile profile) {
        Analytics.self.addClick(this, ClickEvent.SocialDisconnect);
        mConnect.setEnabled(false);
        mPublish.setEnabled(false);

        profile.disconnectFromSocial(mApi.getType(), new ApiCallback() {
            @Override
            public void on(Result result) {
                String error = result.error;
                // An empty error string counts as success, so no toast is shown.
                if (error.length() > 0) {
                    mController.toast().text(error).show();
                }
                update(profile);
            }
        });
    }

    private OnClickListener mConnectOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Profile profile = Profile.active();

            // A click toggles: if the network is already connected it is disconnected, otherwise
            // an authorization flow starts under a progress indicator.
            if (profile.getSocialConnections().contains(mApi.getType())) {
                disconnect(profile);
            } else {
                final Progress progress = Progress.show(mController);

                mApi.authorize(mController.getActivity(), new SocialApi.Callback() {
                    @Override
                    public void onApiResult(SocialCredentials credentials) {
                        // Null credentials mean authorization produced nothing, so nothing is sent
                        // and only the progress ends.
                        if (credentials != null) {
                            connect(profile, credentials, progress);
                        }

                        // connect's startAsync runs before this endAsync, pairing with the
                        // endAsync in connect's own callback.
                        progress.endAsync();
                    }
                });
            }
        }
    };

    private OnClickListener mPublishOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the publish view is disabled; update(profile) in the callback enables it again
            // whatever the result.
            v.setEnabled(false);
            final Profile profile = Profile.active();

            profile.toggleSocialPublish(mApi.getType(), new ApiCallback() {
                @Override
                public void on(Result result) {
                    update(profile);
                }
            });
        }
    };

    /**
     * Analytics.addClick receives this item as its Trackable.
     */
    @Override
    public String getTrackingInfo() {
        return "Settings - Social Item";
    }
}
