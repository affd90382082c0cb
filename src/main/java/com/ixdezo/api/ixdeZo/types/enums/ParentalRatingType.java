/*
 * nameByApi upper-cases each name. The rating systems are already upper case, so only Unknown
 * changes.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Parental rating system. The server sends the upper-cased constant name.
 */
public enum ParentalRatingType implements ApiEnum.HasApiName {
    Unknown, MPAA, MCRF, USRS;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
