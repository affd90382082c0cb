/*
 * Base for full screens. It wraps the subclass content in a shared loading layout and runs the
 * subclass load in an AsyncTask. The loading indicator is shown only when the load's callback
 * counter grew, and it fades out once the task completes. Each start sets the action bar title
 * from the model. Actions started here become root actions of this fragment, and a static flag can
 * swap in a special exit animation.
 */
package com.ixdezo.fragments.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixdezo.R;
import com.ixdezo.api.support.AsyncCallback;
import com.ixdezo.api.support.AsyncTask;

public abstract class ScreenFragment<T extends ScreenModel> extends ModelFragment<T> {

    /**
     * Static and shared by all screens; while it is true, exiting screens use the clear-stack exit
     * animation, and the next screen to resume sets it back to false.
     */
    public static boolean sDisableExitAnimation;

    private Controls mControls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and can wire the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mControls = new Controls();
        // The loading layout becomes the root view; the subclass content is inserted at index 0 so
        // the loading view draws on top of it.
        mControls.container = (ViewGroup) inflater.inflate(R.layout.fragment_loading, container, false);
        mControls.contents = onCreateContentView(LayoutInflater.from(getActivity()), mControls.container, savedInstanceState);
        mControls.loading = mControls.container.findViewById(R.id.loading);
        // Hidden until the load proves to have pending work.
        mControls.loading.setVisibility(View.GONE);
        mControls.container.addView(mControls.contents, 0);
        // Runs on every view creation, so a recreated view loads again.
        startLoadingTask();
        return mControls.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        onActionBarUpdate(getActivity().getActionBar());
    }

    @Override
    public void onResume() {
        super.onResume();
        sDisableExitAnimation = false;
    }

    @Override
    public void onDestroyView() {
        // Dropped with the view; every later UI step checks for null.
        mControls = null;
        super.onDestroyView();
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        // Only exit transitions (enter false) are replaced; enter animations keep the default.
        return sDisableExitAnimation && enter == false
                ? AnimationUtils.loadAnimation(getActivity(), R.anim.clear_stack_exit)
                : super.onCreateAnimation(transit, enter, nextAnim);
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void startLoadingTask() {
        new AsyncTask() {
            @Override
            protected void run(final AsyncCallback callback) {
                // The counter is compared before and after onLoadStarted: e.g. 0 then 2 shows the
                // loading view, while 0 then 0 leaves it hidden.
                final int counter = callback.getCounter();
                onLoadStarted(callback);
                if (counter < callback.getCounter()) {
                    // The view may already be destroyed when the load runs.
                    if (null != mControls) {
                        mControls.loading.setAlpha(1);
                        mControls.loading.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.start(new Runnable() {
            @Override
            public void run() {
                // Runs when the task completes; the indicator fades only if it was shown, but
                // onLoadFinished is called either way.
                if (null != mControls && mControls.loading.getVisibility() == View.VISIBLE) {
                    mControls.loading
                            .animate()
                            .alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    // The view may have been destroyed while the fade ran.
                                    if (null != mControls) {
                                        mControls.loading.setVisibility(View.GONE);
                                    }
                                }
                            })
                            .start();
                }
                onLoadFinished();
            }
        });
    }

    /**
     * Subclasses start their loading here, using the callback for work that should show the
     * indicator.
     */
    protected void onLoadStarted(final AsyncCallback callback) {
    }

    protected void onLoadFinished() {
    }

    protected void onActionBarUpdate(final ActionBar actionBar) {
        // Resets any custom view from a previous screen before the title is shown.
        actionBar.setCustomView(null);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        // mModel and mController come from onAttach, so this needs the fragment attached.
        actionBar.setTitle(mModel.getTitle(mController));
    }

    public final void startAction(final Action action) {
        // Starting through the fragment makes the action a root action, so its finish calls
        // onActionComplete on this fragment.
        action.start(this);
    }

    /**
     * Default ignores completion; screens override it to read the action's type or result code.
     */
    public void onActionComplete(final Action rootAction) {
    }

    //
    // PRIVATE
    //

    private static class Controls {
        public ViewGroup container;
        public View loading;
        public View contents;
    }

}
