/*
 * nameByApi gives the wire form, so Start is sent as START. PlayerActivity triggers Start and
 * Complete on the current ad.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Ad tracking event, named as in VAST. The server sends the upper-cased constant name.
 */
public enum AdEvent implements ApiEnum.HasApiName {
    Unknown, Start, Complete;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
