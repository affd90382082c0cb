/*
 * A genre read from JSON as a value plus a locale string; identity and validity depend on the
 * value alone.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;

import dev.matrix.networking.readers.JsonObjectReader;

public class Genre extends ApiObject {

    public static final Genre Null = new NullGenre();

    private String mValue = "";
    private String mLocale = "";

    @Override
    public void set(JsonObjectReader object) {
        mValue = object.getString("value", mValue);
        mLocale = object.getString("locale", mLocale);
    }

    @Override
    public boolean isValid() {
        return mValue.length() > 0;
    }

    @Override
    public int hashCode() {
        return mValue.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Genre) && (mValue.equals(((Genre) o).mValue));
    }

    @Override
    public String toString() {
        // Shows the locale string when it is present; for example, locale Drame with value DRAMA
        // displays Drame, and an empty locale falls back to the value.
        return (mLocale.length() > 0) ? mLocale : mValue;
    }

    private static class NullGenre extends Genre {

        /**
         * Ignoring set keeps the shared Null empty and invalid.
         */
        @Override
        public void set(JsonObjectReader object) {}

    }

}
