/*
 * Lets the user write a comment on an asset and post it through the asset's social info. Loading
 * fetches the asset with AssetGetTask and, for a logged-in profile, also refreshes the profile
 * under the same async callback. onLoadFinished then fills in the name, the saved comment and the
 * counter, and rebuilds the options menu so the submit action can appear. The comment text is kept
 * in the model, and the screen closes when the keyboard is hidden or after a post attempt.
 */
package com.ixdezo.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncApiCallback;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;
import com.ixdezo.controls.KeyboardWatcher;
import com.ixdezo.dialogs.Progress;
import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.utilities.Utils;
import com.ixdezo.utilities.tasks.AssetGetTask;
import com.ixdezo.utilities.tasks.base.Task;
import com.ixdezo.utilities.tasks.base.TaskCallback;

public class PostCommentFragment extends ScreenFragment<PostCommentModel> implements View.OnClickListener, KeyboardWatcher.Callback, TextWatcher {
    /**
     * The limit the counter counts down from when Twitter posting is enabled.
     */
    private static final int TWITTER_COMMENT_LIMIT = 140;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_post_comment, container, false);

        mControls = new Controls();

        mControls.name = (TextView)view.findViewById(R.id.name);
        mControls.counter = (TextView)view.findViewById(R.id.counter);
        mControls.edit = (EditText)view.findViewById(R.id.edit);
        mControls.edit.addTextChangedListener(this);

        view.findViewById(R.id.settings).setOnClickListener(this);

        // The keyboard opens with the view; hiding it later closes the screen through
        // onKeyboardStateChanged.
        Utils.showSoftKeyboard(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so keyboard changes during a pause do not pop the screen.
        mController.getKeyboardWatcher().registerCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mController.getKeyboardWatcher().unregisterCallback(this);
    }

    @Override
    public void onDestroyView() {
        // Saves the text before mControls is cleared; after that, saveToModel and updateCounter do
        // nothing.
        saveToModel();
        mControls = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // The submit action is added only for a valid asset; onLoadFinished invalidates the menu
        // so this runs again once the asset is loaded.
        if(mAsset.isValid()){
            inflater.inflate(R.menu.post_comment, menu);
            View submit = menu.findItem(R.id.post_comment).getActionView().findViewById(R.id.submit);
            submit.setOnClickListener(this);
            submit.setContentDescription("Post Comment");
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onLoadStarted(final AsyncCallback callback) {
        // Opens the load for the asset task; the profile update below is wrapped in
        // AsyncApiCallback over the same callback.
        callback.startAsync();
        final AssetGetTask assetGetTask = new AssetGetTask(mModel.asset, false);
        assetGetTask.addCompleteCallbacks(
            new TaskCallback() {
                @Override
                public void on(Task task, boolean success) {
                    // Taken from the task whether or not it succeeded.
                    mAsset = assetGetTask.getAsset();
                    callback.endAsync();
                }
            }
        ).start();

        Profile profile = Profile.active();
        if(profile.isLoggedIn()) {
            profile.update(new AsyncApiCallback(callback));
        }
    }

    @Override
    protected void onLoadFinished() {
        if (mControls != null) {
            mControls.name.setText(mAsset.getName());
            mControls.edit.setText(mModel.comment);
            updateCounter();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onClick(View view) {
        // The settings link and the submit action share this listener; any other view id is
        // treated as submit.
        if (view.getId() == R.id.settings) {
            mController.show(new SettingsModel(), History.Forward);
        } else {
            saveToModel();

            // Only an empty string is rejected; text made only of spaces is posted.
            if (mModel.comment.isEmpty()) {
                mController.toast().text(R.string.post_comment_error).show();
            } else {
                final Progress progress = Progress.show(mController);

                mAsset.getSocialInfo().comment(mModel.comment, new ApiCallback() {
                    @Override
                    public void on(Result result) {
                        if (result.success()) {
                            mController.toast().text(R.string.post_comment_success).show();
                        } else {
                            mController.toast().text(result.error).show();
                        }
                        // Runs after success and failure alike, so the screen closes and the
                        // keyboard hides either way.
                        getFragmentManager().popBackStack();
                        Utils.hideSoftKeyboard(getActivity());
                        progress.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCounter();
    }

    @Override
    public void onKeyboardStateChanged(boolean visible) {
        // Hiding the keyboard counts as leaving the screen.
        if (!visible) {
            getFragmentManager().popBackStack();
        }
    }

    private void saveToModel() {
        // Skipped once the view is gone, so the comment saved last is kept.
        if (mControls != null) {
            mModel.comment = mControls.edit.getText().toString();
        }
    }

    private void updateCounter() {
        if (mControls != null) {
            Profile profile = Profile.active();
            boolean isTwitterConnected = profile.getPostEnabledConnections().contains(SocialConnection.Twitter);

            // Counts the characters in the field against 140: 150 characters give -10, and the
            // counter is marked selected whenever the value is below zero.
            int left = TWITTER_COMMENT_LIMIT - mControls.edit.getText().length();
            // Shown only when Twitter is among the profile's post-enabled connections; the value
            // is set either way.
            mControls.counter.setVisibility(isTwitterConnected ? View.VISIBLE : View.GONE);
            mControls.counter.setText(String.valueOf(left));
            mControls.counter.setSelected(left < 0);
        }
    }

    private static class Controls {
        public TextView name;
        public TextView counter;
        public EditText edit;
    }

    private Controls mControls;
    /**
     * Holds Asset.Null until the asset task finishes, so onCreateOptionsMenu and onLoadFinished
     * always have an object to call.
     */
    private Asset    mAsset = Asset.Null;
}
