/*
 * One rating for an asset from a single provider, parsed from JSON. The provider name is read from
 * a nested object. A rating is valid only when its provider is recognised. Equality and hashing
 * use only the asset id, and the shared Null instance ignores set.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.RatingProvider;

import dev.matrix.networking.readers.JsonObjectReader;

public class Rating extends ApiObject {
    public static final Rating Null = new NullRating();

    private String mAssetId = "";
    private double mValue = 0.0f;
    private RatingProvider mProvider = RatingProvider.Unknown;

    @Override
    public void set(JsonObjectReader object) {
        // The asset id and the score come from the movieId and movieRating keys. Missing keys keep
        // the previous values.
        mAssetId = object.getString("movieId", mAssetId);
        mValue = object.getDouble("movieRating", mValue);
        // The provider is read from the "value" field of the nested ratingProvider object, not
        // from a plain string.
        mProvider = ApiEnum.from(object.getObject("ratingProvider").getString("value"), mProvider);
    }

    @Override
    public boolean isValid() {
        return mProvider != RatingProvider.Unknown;
    }

    @Override
    public int hashCode() {
        return mAssetId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Ratings for the same asset from different providers are equal, because only the asset id
        // is compared.
        return o instanceof Rating && ((Rating) o).mAssetId.equals(mAssetId);
    }

    @Override
    public String toString() {
        // Example output: the provider name, a slash, then the score, such as "X/7.5".
        return mProvider + "/" + mValue;
    }

    public String getAssetId() {
        return mAssetId;
    }

    public double getValue() {
        return mValue;
    }

    public RatingProvider getProvider() {
        return mProvider;
    }

    private static class NullRating extends Rating {
        @Override
        public void set(JsonObjectReader object) {
        }
    }
}
