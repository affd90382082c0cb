package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;

import dev.matrix.networking.readers.JsonObjectReader;

/**
 * A list of Genre parsed from JSON, using Genre.Null as its empty value and a new Genre for each
 * element.
 */
public class Genres extends ApiArray<Genre> {

    @Override
    protected Genre getNull() {
        return Genre.Null;
    }

    @Override
    protected Genre newObject(JsonObjectReader object) {
        return new Genre();
    }

}
