/*
 * Shows profile info and social account sections, plus a sign-out button that is visible only when
 * the active profile is logged in. Signing out records a click, removes the active profile from
 * ProfileManager, then signs in anonymously behind a progress dialog. Whatever the result, it then
 * opens the sign-in screen with history cleared.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.ProfileManager;
import com.ixdezo.api.ixdeZo.analytics.Analytics;
import com.ixdezo.api.ixdeZo.analytics.ClickEvent;
import com.ixdezo.api.ixdeZo.auth.SignInApi;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.credentials.Credentials;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.controls.SettingsProfileInfo;
import com.ixdezo.controls.SettingsSocialGroup;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenFragment;

public class SettingsFragment extends ScreenFragment<SettingsModel> implements View.OnClickListener {
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

        SettingsProfileInfo profileInfo = (SettingsProfileInfo) root.findViewById(R.id.profile_info);
        profileInfo.update(mController);

        SettingsSocialGroup socialGroup = (SettingsSocialGroup) root.findViewById(R.id.social_group);
        socialGroup.update(mController);

        View signout = root.findViewById(R.id.signout);
        signout.setVisibility(Profile.active().isLoggedIn() ? View.VISIBLE : View.GONE);
        signout.setOnClickListener(this);
        return root;
    }

    /**
     * Only the sign-out button uses this listener, so every click here means sign-out.
     */
    @Override
    public void onClick(View view) {
        Analytics.self.addClick(mModel, ClickEvent.SignOut);

        ProfileManager.self.remove(Profile.active());

        Progress progress = Progress.show(mController);
        // The callback ignores the result, so the sign-in screen opens even if the anonymous
        // sign-in fails.
        SignInApi.start(Credentials.anonymous, new ApiCallbackT<Profile>() {
            @Override
            public void on(ResultT<Profile> result) {
                mController.show(new SignInModel(), History.Clear);
                progress.endAsync();
            }
        });
    }
}
