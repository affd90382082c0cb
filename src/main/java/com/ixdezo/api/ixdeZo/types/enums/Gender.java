/*
 * nameByApi upper-cases the constant name: Male becomes MALE, Female becomes FEMALE and Unknown
 * becomes UNKNOWN.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Subscriber gender. The server sends the upper-cased constant name.
 */
public enum Gender implements ApiEnum.HasApiName {
    Unknown, Male, Female;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
