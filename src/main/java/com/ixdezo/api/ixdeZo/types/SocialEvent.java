/*
 * Models one social event with a timestamp, a free-text comment and a type. It is filled from JSON
 * by set or built locally through the package-private setters. An event counts as valid only once
 * its type is something other than Unknown. The Null instance overrides set and every setter with
 * no-ops, so the shared singleton stays at its defaults.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.SocialEventType;

import dev.matrix.networking.readers.JsonObjectReader;

public class SocialEvent extends ApiObject {
    public static final SocialEvent Null = new NullSocialEvent();

    //--------------------------------------------------
    // region Variables
    //--------------------------------------------------

    private long mTimestamp = 0;
    private String mComment = "";
    private SocialEventType mType = SocialEventType.Unknown;

    // endregion

    //--------------------------------------------------
    // region API Object
    //--------------------------------------------------

    @Override
    public void set( JsonObjectReader object ) {
        mTimestamp = object.getLong( "timestamp", mTimestamp );
        mComment = object.getString( "comment", mComment );
        // Unlike the other two fields, this key is read without a default. The current type is
        // passed to ApiEnum.from as the fallback instead.
        mType = ApiEnum.from( object.getString( "eventType" ), mType );
    }

    @Override
    public boolean isValid() {
        return mType != SocialEventType.Unknown;
    }

    // endregion

    //--------------------------------------------------
    // region Object
    //--------------------------------------------------

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the timestamp. Events that are equal by equals
        // share a timestamp, so they always share a hash.
        return (int) mTimestamp;
    }

    @Override
    public boolean equals( Object object ) {
        boolean result = false;

        if ( object instanceof SocialEvent ) {
            SocialEvent socialEvent = (SocialEvent) object;
            result = socialEvent.mTimestamp == mTimestamp && socialEvent.mType == mType;
        }
        return result;
    }

    @Override
    public String toString() {
        return mType.toString();
    }

    // endregion

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public SocialEventType getType() {
        return mType;
    }

    /**
     * These package-private setters let SocialRecords build events for the active profile without
     * going through JSON.
     */
    void setType( SocialEventType type ) {
        mType = type;
    }

    public String getComment() {
        return mComment;
    }

    void setComment( String comment ) {
        mComment = comment;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    void setTimestamp( long timestamp ) {
        mTimestamp = timestamp;
    }

    // endregion

    //--------------------------------------------------
    // region Null Object
    //--------------------------------------------------

    private static class NullSocialEvent extends SocialEvent {
        @Override
        public void set( JsonObjectReader object ) {
        }

        @Override
        void setType( SocialEventType type ) {
        }

        @Override
        void setComment( String comment ) {
        }

        @Override
        void setTimestamp( long timestamp ) {
        }
    }

    // endregion

}
