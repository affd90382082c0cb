/*
 * A promotion parsed from JSON with a title, a description and a list of images. Title equality
 * defines identity, and a non-empty title makes it valid. The shared Null instance ignores set.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;

import dev.matrix.networking.readers.JsonObjectReader;

public class Promotion extends ApiObject {
    public static final Promotion Null = new NullPromotion();

    private String mTitle = "";
    private String mDescription = "";
    /**
     * Created once and refilled in place by set, so getImages always returns the same Images
     * object.
     */
    private Images mImages = new Images();

    @Override
    public void set(JsonObjectReader object) {
        mTitle = object.getString("title", mTitle);
        mDescription = object.getString("description", mDescription);
        // The image list is replaced from the "images" array on every set.
        mImages.set(object.getArray("images"));
    }

    @Override
    public boolean isValid() {
        return mTitle.length() > 0;
    }

    @Override
    public int hashCode() {
        return mTitle.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Two promotions with the same title are equal whatever their description or images.
        return o instanceof Promotion && ((Promotion) o).mTitle.equals(mTitle);
    }

    @Override
    public String toString() {
        return mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public Images getImages() {
        return mImages;
    }

    /**
     * A no-op set keeps the shared Null promotion empty.
     */
    private static class NullPromotion extends Promotion {
        @Override
        public void set(JsonObjectReader object) {
        }
    }
}
