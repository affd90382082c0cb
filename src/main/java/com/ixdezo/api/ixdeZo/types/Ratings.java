/*
 * A list of ratings parsed from an API array, with a lookup by provider that never returns null.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.types.enums.RatingProvider;

import dev.matrix.networking.readers.JsonObjectReader;

public class Ratings extends ApiArray<Rating>{
    @Override
    protected Rating getNull() {
        return Rating.Null;
    }

    @Override
    protected Rating newObject(JsonObjectReader object) {
        return new Rating();
    }

    /**
     * Returns Null for an empty list. For an Unknown provider it returns the first rating.
     * Otherwise it returns the first rating whose provider matches, or Null when none match.
     */
    public Rating get(RatingProvider provider) {
        if (isEmpty()) {
            return Rating.Null;
        } else if (provider == RatingProvider.Unknown) {
            return get(0);
        }
        for (Rating rating : this) {
            if (rating.getProvider() == provider) {
                return rating;
            }
        }
        return Rating.Null;
    }
}
