/*
 * A list of Ad built by ApiArray with Ad.Null as its empty value; getAny returns the first ad when
 * the list is valid, otherwise Ad.Null.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;

import dev.matrix.networking.readers.JsonObjectReader;

public class Ads extends ApiArray<Ad> {

    @Override
    protected Ad getNull() {
        return Ad.Null;
    }

    @Override
    protected Ad newObject(JsonObjectReader object) {
        return new Ad();
    }

    public Ad getAny() {
        return isValid() ? get(0) : Ad.Null;
    }

}
