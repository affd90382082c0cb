/*
 * Describes one configured social network connection: its type, client id, client secret and
 * active flag, read from a JSON element. The type comes from the "type" key, which
 * SocialNetworks.convert adds to each element from that element's key. A network counts as valid
 * once it has a client id, and equality depends on the type alone.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.networking.readers.JsonObjectReader;

public class SocialNetwork extends ApiObject {
    public static final SocialNetwork Null = new NullSocialNetwork();

    //--------------------------------------------------
    // region Variables
    //--------------------------------------------------

    private SocialConnection mType = SocialConnection.Unknown;
    private String mId = "";
    private String mSecret = "";
    private boolean mIsActive = false;

    // endregion

    //--------------------------------------------------
    // region API Object
    //--------------------------------------------------

    @Override
    public void set( JsonObjectReader object ) {
        mType = ApiEnum.from( object.getString( "type" ), mType );
        mId = object.getString( "clientId", mId );
        mSecret = object.getString( "clientSecret", mSecret );
        // Unlike the other fields, a missing "active" key gives true rather than keeping the
        // current value.
        mIsActive = object.getBoolean( "active", true );
    }

    @Override
    public boolean isValid() {
        return mId.length() > 0;
    }

    // endregion

    //--------------------------------------------------
    // region Object
    //--------------------------------------------------

    @Override
    public int hashCode() {
        return mType.hashCode();
    }

    @Override
    public boolean equals( Object object ) {
        // Equality and the hash both use the type only.
        return object instanceof SocialNetwork && ( (SocialNetwork) object ).mType == mType;
    }

    @Override
    public String toString() {
        return mType.name();
    }

    // endregion

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public SocialConnection getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getSecret() {
        return mSecret;
    }

    public boolean isActive() {
        // A network without a client id reports inactive even when its flag is true.
        return isValid() && mIsActive;
    }

    // endregion

    //--------------------------------------------------
    // region Null Object
    //--------------------------------------------------

    private static class NullSocialNetwork extends SocialNetwork {
        /**
         * Only set is overridden. The class has no public setters, so the Null singleton stays at
         * its defaults.
         */
        @Override
        public void set( JsonObjectReader object ) {
        }
    }

    // endregion

}
