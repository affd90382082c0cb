/*
 * Offers one connect row per active social API, under a title that is filled with the active
 * profile's name and underlined. Tapping a row shows a progress overlay and runs that API's
 * authorization. With credentials, it links the profile to that account; success dismisses the
 * dialog, and failure shows the error as a toast. One Progress object covers both asynchronous
 * steps, with startAsync and endAsync called in matched pairs around each. show does nothing when
 * there are no active APIs.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdezo.R;
import com.ixdezo.api.social.SocialApi;
import com.ixdezo.api.social.SocialApis;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.credentials.SocialCredentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.TextView;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.views.SocialConnectView;

public class FirstConnectDialog extends Dialog {
    private Controller      mController;

    public FirstConnectDialog(Controller controller) {
        super(controller.getActivity());
        mController = controller;
    }

    private View.OnClickListener    mConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Progress.show already calls startAsync once, and the endAsync in the authorization
            // callback matches it.
            final Progress  progress = Progress.show(mController);

            ((SocialConnectView) view).getApi().authorize(mController.getActivity(), new SocialApi.Callback() {
                @Override
                public void onApiResult(SocialCredentials credentials) {
                    // Null credentials mean authorization gave nothing, so only the overlay's
                    // count is ended and the dialog stays open.
                    if(credentials != null) connect(credentials, progress);
                    // By now connect has already made its own startAsync call, so this endAsync
                    // matches only the one from Progress.show.
                    progress.endAsync();
                }
            });
        }
    };

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        LayoutInflater  inflater = LayoutInflater.from(context);
        View            content  = inflater.inflate(R.layout.dialog_first_connect, null);
        TextView        title    = (TextView)content.findViewById(R.id.title);

        formatTitle(title);

        ViewGroup   list    = (ViewGroup)content.findViewById(R.id.list);
        // Each row is inflated into the list and bound to its API; the shared listener reads the
        // API back from the tapped view.
        for (SocialApi api  : SocialApis.self.getActive())  SocialConnectView.inflater.inflate(list, true).initialize(mController, api).setOnClickListener(mConnectOnClickListener);

        return new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(R.string.first_connect_submit, null)
                .create();
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog FirstConnect";
    }

    @Override
    public void show() {
        if(SocialApis.self.getActive().isEmpty()) return;
        super.show();
    }

    private static void formatTitle(TextView title) {
        Profile         profile  = Profile.active();
        // The title's original resource string is used as a format string, with the profile name
        // as its argument.
        String          text     = title.getContext().getString(title.getOriginalResourceId(), profile.getName());
        SpannableString span     = new SpannableString(text);
        span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
        title.setText(span);
    }

    private void connect(SocialCredentials credentials, final Progress progress) {
        Analytics.self.addClick(this, ClickEvent.SocialConnect);

        progress.startAsync();
        Profile.active().connectToSocial(credentials, new ApiCallback() {
            @Override
            public void on(Result result) {
                if (result.success()) dismiss();
                else mController.toast().text(result.error).show();
                progress.endAsync();
            }
        });
    }
}
