/*
 * InProgress maps to INPROGRESS, with no underscore, because nameByApi only upper-cases the
 * constant name.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Check-in state of an asset. The server sends the upper-cased constant name.
 */
public enum CheckInType implements ApiEnum.HasApiName {
    Unknown, InProgress;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
