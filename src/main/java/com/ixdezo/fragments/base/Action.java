/*
 * Base for user actions that screens start and that can nest. A root action is started by a
 * ScreenFragment and reports to that fragment. An inner action, started by startAction, reports to
 * its parent through handleActionResult. Because actions are Serializable, the controller and
 * fragment fields are transient, and the caller is kept as a FragmentRef to find it again. finish
 * stores a result code and sends the completion along.
 */
package com.ixdezo.fragments.base;

import android.view.View;

import java.io.Serializable;

public abstract class Action implements Serializable {

    /**
     * Transient; set by both start methods and again by finish, since serialization drops it.
     */
    private transient Controller mController;
    private transient ScreenFragment mScreenFragment;
    /**
     * Set only when a fragment starts the action; it lets getScreenFragment find the caller again
     * once the transient fragment field is null.
     */
    private FragmentRef mFragment; //Calling screen fragment
    /**
     * Holds the parent that started this action through startAction; null for a root action.
     */
    private Action mInnerAction;
    /**
     * 0 unless finish is given another code.
     */
    private int mResultCode;

    protected Action() {
    }

    /**
     * Root start: records the fragment both as a serializable reference and directly, then takes
     * its controller before onStart runs.
     */
    void start(final ScreenFragment screenFragment) {
        mFragment = new FragmentRef(screenFragment);
        mController = screenFragment.getController();
        mScreenFragment = screenFragment;
        onStart();
    }

    /**
     * Inner start: the child shares the parent's controller and remembers the parent for
     * completion.
     */
    private void start(final Controller controller, final Action parentAction) {
        mController = controller;
        mInnerAction = parentAction;
        onStart();
    }

    /**
     * The child runs at once on the caller's controller; the parent's handleActionResult is called
     * when the child finishes.
     */
    protected void startAction(final Action action) {
        action.start(mController, this);
    }

    public void finish(final Controller controller) {
        finish(controller, 0);
    }

    /**
     * Storing the passed controller lets an action restored from serialization reach the UI again
     * before routing its completion.
     */
    public void finish(final Controller controller, final int resultCode) {
        mResultCode = resultCode;
        mController = controller;
        // A parent present means this is an inner action, so the parent gets the completion
        // instead of a fragment.
        if (null != mInnerAction) {
            //Parent action is in control. return response to him.
            mInnerAction.handleActionResult(this);
        } else {
            //This is direct action triggered by ScreenFragment
            getScreenFragment().onActionComplete(this);
        }
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Controller getController() {
        return mController;
    }

    public abstract ActionType getType();

    protected abstract void onStart();

    /**
     * Default ignores child results; actions that start children override it.
     */
    protected void handleActionResult(final Action action) {
    }

    /**
     * Each click starts this same instance from the given fragment, making it a root action of
     * that fragment.
     */
    public View.OnClickListener newOnClickListener(final ScreenFragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fragment.startAction(Action.this);
            }
        };
    }

    /**
     * Resolved lazily through the FragmentRef with the current controller once the transient field
     * has been lost.
     */
    public ScreenFragment getScreenFragment() {
        if (mScreenFragment == null) {
            mScreenFragment = (ScreenFragment) mFragment.get(mController);
        }
        return mScreenFragment;
    }

}
