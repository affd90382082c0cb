/*
 * A list of images parsed from an API array, with lookups that return an image URL by image type.
 * Lookups return an empty string rather than null when nothing matches, so callers can test the
 * length.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.types.enums.ImageType;

import dev.matrix.networking.readers.JsonObjectReader;

public class Images extends ApiArray<Image> {
    @Override
    protected Image getNull() {
        return Image.Null;
    }

    @Override
    protected Image newObject(JsonObjectReader object) {
        // Returns a fresh Image each time. The reader argument is not used here.
        return new Image();
    }

    /**
     * Scans from the end, so when several images share a type the last one in the array wins.
     */
    public String get(ImageType type) {
        for (int index = size() - 1; index >= 0; index--) {
            Image image = get(index);
            if (image.getType() == type) {
                return image.getUrl();
            }
        }
        return "";
    }

    /**
     * Tries the types in the order given and returns the first non-empty URL. It returns "" if
     * none match or no types are passed.
     */
    public String get(ImageType... types) {
        for (ImageType type : types) {
            // Resolves to the single-type overload above, because Java prefers an exact match over
            // a varargs call.
            String url = get(type);
            if (url.length() > 0) {
                return url;
            }
        }
        return "";
    }
}
