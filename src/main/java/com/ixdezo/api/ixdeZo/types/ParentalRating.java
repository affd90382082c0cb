/*
 * An API object for a parental rating, filled from JSON with a value, a locale and a rating type.
 * Identity rests on the value alone. A rating counts as valid only when the value is non-empty. A
 * shared Null instance stands in for an absent rating and ignores set calls.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.ParentalRatingType;

import dev.matrix.networking.readers.JsonObjectReader;

public class ParentalRating extends ApiObject {
    public static final ParentalRating Null = new NullParentalRating();

    private String mValue = "";
    private String mLocale = "";
    private ParentalRatingType mType = ParentalRatingType.Unknown;

    @Override
    public void set(JsonObjectReader object) {
        // Each read passes the current field as the default, so keys missing from the JSON leave
        // earlier values unchanged.
        mValue = object.getString("value", mValue);
        mLocale = object.getString("locale", mLocale);
        mType = ApiEnum.from(object.getString("type"), mType);
    }

    public String getValue() {
        return mValue;
    }

    public String getLocale() {
        return mLocale;
    }

    public ParentalRatingType getType() {
        return mType;
    }

    @Override
    public boolean isValid() {
        return mValue.length() > 0;
    }

    @Override
    public int hashCode() {
        // Hash and equality both use only mValue. Two ratings with the same value but different
        // locale or type are equal.
        return mValue.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParentalRating && ((ParentalRating) o).mValue.equals(mValue);
    }

    @Override
    public String toString() {
        // Shows the locale when one is present and falls back to the value otherwise.
        return mLocale.length() > 0 ? mLocale : mValue;
    }

    /**
     * Ignores set, so the shared Null instance cannot be filled with data.
     */
    private static class NullParentalRating extends ParentalRating {
        @Override
        public void set(JsonObjectReader object) {
        }
    }
}
