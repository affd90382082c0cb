/*
 * nameByApi only upper-cases the constant name, so CheckIn becomes CHECKIN and Like becomes LIKE.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Kind of a social event; comments come as Unknown. The server sends the upper-cased constant name.
 */
public enum SocialEventType implements ApiEnum.HasApiName {
    Unknown, Like, CheckIn;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
