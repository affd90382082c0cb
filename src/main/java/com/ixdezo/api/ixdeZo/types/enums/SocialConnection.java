/*
 * nameByApi upper-cases the constant name. The account tests read stored connections such as
 * FACEBOOK, TWITTER and VKONTAKTE.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Social network a subscriber can connect. The server sends the upper-cased constant name.
 */
public enum SocialConnection implements ApiEnum.HasApiName {
    Unknown, Facebook, Twitter, Vkontakte;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
