/*
 * Listens to every global layout pass of the root's tree and compares the root's height with its
 * window's height. The last verdict is kept in mVisible, so only transitions are reported. The
 * listener is added in the constructor and never removed. Callbacks are called during the layout
 * pass, in the order they were registered.
 */
package com.ixdezo.controls;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered callbacks when the soft keyboard is shown or hidden. It watches the height
 * of an activity's content view, which shrinks while the keyboard is up (adjustResize). Callbacks
 * hear of changes only, never of the current state on registration.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Callback {
        void onKeyboardStateChanged(boolean visible);
    }

    private final View mRoot;
    private final List<Callback> mCallbacks = new ArrayList<>();
    /**
     * Starts false, so a keyboard already up at the first layout is still reported once.
     */
    private boolean mVisible;

    public KeyboardWatcher(View root) {
        mRoot = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onGlobalLayout() {
        // The keyboard counts as shown when the content lost more than a quarter of the window
        // height; the action bar and status bar alone take less.
        int windowHeight = mRoot.getRootView().getHeight();
        // Example: a 1920 px window whose content is 1000 px has lost 920 px, more than 480, so
        // the keyboard counts as visible. With 1800 px content only 120 px is lost, so it does
        // not.
        boolean visible = windowHeight - mRoot.getHeight() > windowHeight / 4;
        if (visible != mVisible) {
            mVisible = visible;
            for (Callback callback : mCallbacks) {
                callback.onKeyboardStateChanged(visible);
            }
        }
    }
}
