/*
 * Base for sign-in screens. finishAuth runs the model's pending action, then routes onward. It
 * goes to the screen that needed sign-in if there is one, replacing this screen. Otherwise it pops
 * the back stack if there was an action, and failing both it opens gallery home with history
 * cleared.
 */
package com.ixdezo.fragments;

import com.ixdezo.fragments.base.History;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.gallery.groups.GalleryHomeModel;

public abstract class SignFragment<T extends SignModel> extends ScreenFragment<T> {
    protected void finishAuth() {
        if (mModel.action != null) {
            mModel.action.finish(mController);
        }

        if (mModel.modelToAuth != null) {
            mController.show(mModel.modelToAuth, History.Replace);
        } else if (mModel.action != null) {
            getFragmentManager().popBackStack();
        } else if (mController != null) {
            mController.show(new GalleryHomeModel(), History.Clear);
        }
    }
}
