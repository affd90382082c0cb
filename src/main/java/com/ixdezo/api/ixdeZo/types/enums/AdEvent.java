package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Ad tracking event. The server sends the upper-cased constant name.
 */
public enum AdEvent implements ApiEnum.HasApiName {
    Unknown;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
