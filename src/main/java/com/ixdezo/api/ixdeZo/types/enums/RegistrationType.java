/*
 * nameByApi upper-cases the constant name, so Full is matched as FULL and Unknown as UNKNOWN.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Registration kind of a subscriber account. The server sends the upper-cased constant name.
 */
public enum RegistrationType implements ApiEnum.HasApiName {
    Unknown, Full;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
