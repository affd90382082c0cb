/*
 * IMDB stays IMDB and Kinopoisk becomes KINOPOISK, because nameByApi only upper-cases the constant
 * name.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Source of an external rating. The server sends the upper-cased constant name.
 */
public enum RatingProvider implements ApiEnum.HasApiName {
    Unknown, IMDB, Kinopoisk;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
