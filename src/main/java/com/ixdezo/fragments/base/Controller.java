/*
 * Host contract that ModelFragment casts the activity to: it gives access to the activity, toasts,
 * showing a model with a history mode, and the keyboard watcher.
 */
package com.ixdezo.fragments.base;

import android.app.Activity;

import com.ixdezo.controls.KeyboardWatcher;

import dev.matrix.utilities.FloatToast;

public interface Controller {

    Activity getActivity();

    FloatToast.Builder toast();

    void show(final ScreenModel model, final History history);

    KeyboardWatcher getKeyboardWatcher();

}
