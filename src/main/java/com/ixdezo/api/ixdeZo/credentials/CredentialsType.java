/*
 * Names each credential kind and links it to a SocialConnection, with Internal mapped to
 * SocialConnection.Unknown. The constant names double as the type tag stored by
 * Credentials.serialize.
 */
package com.ixdezo.api.ixdeZo.credentials;

import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

public enum CredentialsType {
    Internal(SocialConnection.Unknown),
    Facebook(SocialConnection.Facebook),
    Twitter(SocialConnection.Twitter),
    Vkontakte(SocialConnection.Vkontakte);

    /**
     * The constructor overwrites this initializer for every constant.
     */
    private SocialConnection mSocialConnection = SocialConnection.Unknown;

    CredentialsType(SocialConnection socialConnection) {
        this.mSocialConnection = socialConnection;
    }

    public SocialConnection getSocialConnection() {
        return mSocialConnection;
    }
}
