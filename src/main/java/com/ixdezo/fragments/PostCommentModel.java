/*
 * Describes the post-comment screen: it creates PostCommentFragment, supplies its title and
 * tracking name, requires sign-in, and holds the target asset and the draft comment.
 */
package com.ixdezo.fragments;

import com.ixdezo.App;
import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.AssetRef;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.fragments.base.ScreenFragment;
import com.ixdezo.fragments.base.ScreenModel;

public class PostCommentModel extends ScreenModel {
    /**
     * A reference built from the asset in set; the fragment loads the asset from it, so set must
     * run before the screen is shown.
     */
    public AssetRef asset;
    /**
     * Draft text kept across view recreation; empty at first.
     */
    public String comment = "";

    public PostCommentModel set(Asset asset) {
        this.asset = new AssetRef(asset);
        return this;
    }

    @Override
    protected ScreenFragment newFragment() {
        return new PostCommentFragment();
    }

    @Override
    public CharSequence getTitle(Controller controller) {
        return App.self().getText(R.string.post_comment_title);
    }

    @Override
    public boolean isAuthRequired() {
        return true;
    }

    @Override
    public String getTrackingInfo() {
        return "Post Comment";
    }
}
