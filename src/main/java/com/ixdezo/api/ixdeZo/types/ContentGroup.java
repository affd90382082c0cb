/*
 * Holds a content group's id and name as read from JSON; identity and validity depend on the id
 * alone. set keeps the current value for any key the JSON lacks, so a partial object updates only
 * the fields it carries. Null is one shared instance whose set ignores its input. It therefore
 * never takes an id, and isValid stays false for it.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;

import dev.matrix.networking.readers.JsonObjectReader;

/**
 * A named group of assets within a content area.
 */
public class ContentGroup extends ApiObject {
    public static final ContentGroup Null = new NullContentGroup();

    private String mId = "";
    private String mName = "";

    @Override
    public void set(JsonObjectReader object) {
        mId = object.getString("id", mId);
        mName = object.getString("name", mName);
    }

    @Override
    public boolean isValid() {
        return mId.length() > 0;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentGroup && ((ContentGroup) o).mId.equals(mId);
    }

    @Override
    public String toString() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    private static class NullContentGroup extends ContentGroup {
        @Override
        public void set(JsonObjectReader object) {
        }
    }
}
