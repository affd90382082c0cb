/*
 * An image read from JSON as a URL plus a type taken from type.value, with a shared Null instance
 * that ignores set.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;

import dev.matrix.networking.readers.JsonObjectReader;

public class Image extends ApiObject {

    public static final Image Null = new NullImage();

    private String mUrl = "";
    private ImageType mType = ImageType.Unknown;

    @Override
    public void set(JsonObjectReader object) {
        mUrl = object.getString("url", mUrl);
        // A missing or unrecognized type value keeps the previous type, which starts as Unknown.
        mType = ApiEnum.from(object.getObject("type").getString("value"), mType);
    }

    @Override
    public boolean isValid() {
        return mUrl.length() > 0;
    }

    @Override
    public int hashCode() {
        // The hash uses only the URL while equals also compares the type; equal images always
        // share a URL, so the two stay consistent.
        return mUrl.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o instanceof Image) {
            Image other = (Image) o;
            result = (other.mType == mType) && (other.mUrl.equals(mUrl));
        }

        return result;
    }

    @Override
    public String toString() {
        // Prints the type, not the URL.
        return mType.toString();
    }

    //region Getters

    public String getUrl() {
        return mUrl;
    }

    public ImageType getType() {
        return mType;
    }

    //endregion

    private static class NullImage extends Image {

        /**
         * Ignoring set keeps the shared Null empty and invalid.
         */
        @Override
        public void set(JsonObjectReader object) {}

    }

}
