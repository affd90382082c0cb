/*
 * Base for user-triggered operations that report completion to a callback. start stores a callback
 * that wraps either another action or a screen fragment, then calls the subclass's onStart. The
 * subclass calls finish when done, which runs onFinishing, notifies the callback, then runs
 * onFinished, always in that order.
 */
package com.ixdezo.actions;

import android.support.v4.app.Fragment;

import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.FragmentRef;
import com.ixdezo.fragments.base.ScreenFragment;

import java.io.Serializable;

abstract public class Action implements Serializable {

  /**
   * Set only by start; if finish runs without a prior start it is null and nobody is notified.
   */
  private Callback mCallback;

  abstract public ActionType getType ();

  public final <T extends Action & Callback> void start (Controller controller, T action) {
    start (controller, new ActionCallback<T> (action));
  }

  /**
   * The fragment is kept through FragmentRef and looked up again with the controller when the
   * action completes.
   */
  public final <T extends ScreenFragment & Callback> void start (Controller controller, T fragment) {
    start (controller, new FragmentCallback<T> (fragment));
  }

  private void start (Controller controller, Callback callback) {
    mCallback = callback;
    onStart (controller);
  }

  abstract protected void onStart (Controller controller);

  public final void finish (Controller controller)  {
    onFinishing (controller);
    if (mCallback != null)
      mCallback.onActionComplete (controller, this);
    onFinished (controller);
  }

  protected void onFinishing (Controller controller)  { }
  protected void onFinished (Controller controller)  { }

  static class FragmentCallback<T extends ScreenFragment & Callback> extends FragmentRef implements Callback {
    FragmentCallback (T fragment) {
      super (fragment);
    }
    @Override
    public void onActionComplete (Controller controller, Action action)  {
      Fragment fragment = get (controller);
      // If the lookup yields nothing that implements Callback, completion is silently dropped.
      if (fragment instanceof Callback)
        ((Callback)fragment).onActionComplete (controller, action);
    }
  }

  /**
   * Holds the caller action directly, so finishing this action calls straight into it.
   */
  static class ActionCallback<T extends Action & Callback> implements Serializable, Callback {
    private T mAction;
    ActionCallback (T action) {
      mAction = action;
    }
    @Override
    public void onActionComplete (Controller controller, Action action)  {
      mAction.onActionComplete (controller, action);
    }
  }

  public interface Callback {
    void onActionComplete (Controller controller, Action action);
  }

}
