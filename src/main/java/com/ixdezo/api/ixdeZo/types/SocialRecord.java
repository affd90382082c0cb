/*
 * Pairs a social event with the asset it concerns, the subscriber behind it, and whether that
 * subscriber is a friend. A record is filled either from a JSON element or through the
 * package-private setters, which SocialRecords uses to build local records for the active profile.
 * The Null instance turns set and every setter into no-ops.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.assets.Asset;

import dev.matrix.networking.readers.JsonObjectReader;

public class SocialRecord extends ApiObject {
    public static final SocialRecord Null = new NullSocialRecord();

    //--------------------------------------------------
    // region Variables
    //--------------------------------------------------

    private boolean mIsFriend = false;
    private Asset mAsset = Asset.Null;
    private Subscriber mSubscriber = new Subscriber();
    /**
     * The subscriber and the event start as fresh mutable instances that set fills in place. The
     * asset starts as Asset.Null and is replaced.
     */
    private SocialEvent mSocialEvent = new SocialEvent();

    // endregion

    //--------------------------------------------------
    // region API Object
    //--------------------------------------------------

    @Override
    public void set( JsonObjectReader object ) {
        JsonObjectReader assetObject = object.getObject( "vodItem" );
        // Asset.from picks the instance for the vodItem element, and set then fills it from that
        // same element.
        mAsset = Asset.from( assetObject );
        mAsset.set( assetObject );

        mIsFriend = object.getBoolean( "isFriend", mIsFriend );
        mSubscriber.set( object.getObject( "subscriberItem" ) );
        mSocialEvent.set( object.getObject( "socialClientItem" ) );
        // This runs after the subscriberItem read, so fields present in the first entry of the
        // subscribers array override those read from subscriberItem.
        mSubscriber.set( object.getArray( "subscribers" ).getObject( 0 ) );
    }

    @Override
    public boolean isValid() {
        // Holds as long as an event object is present.
        return mSocialEvent != null;
    }

    // endregion

    //--------------------------------------------------
    // region Object
    //--------------------------------------------------

    @Override
    public int hashCode() {
        // Hashes the event alone. equals also compares asset and subscriber, but equal records
        // have equal events, so the hash agrees with equals.
        return mSocialEvent.hashCode();
    }

    @Override
    public boolean equals( Object object ) {
        boolean result = false;

        if ( object instanceof SocialRecord ) {
            SocialRecord socialRecord = (SocialRecord) object;

            result = socialRecord.mAsset.equals( mAsset ) && socialRecord.mSubscriber.equals( mSubscriber ) && socialRecord.mSocialEvent.equals( mSocialEvent );
        }
        return result;
    }

    // endregion

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public boolean isFriend() {
        return mIsFriend;
    }

    void setFriend( boolean isFriend ) {
        mIsFriend = isFriend;
    }

    public Asset getAsset() {
        return mAsset;
    }

    void setAsset( Asset asset ) {
        mAsset = asset;
    }

    public Subscriber getSubscriber() {
        return mSubscriber;
    }

    void setSubscriber( Subscriber subscriber ) {
        mSubscriber = subscriber;
    }

    public SocialEvent getSocialEvent() {
        return mSocialEvent;
    }

    void setSocialEvent( SocialEvent socialEvent ) {
        mSocialEvent = socialEvent;
    }

    // endregion

    //--------------------------------------------------
    // region Null Object
    //--------------------------------------------------

    private static class NullSocialRecord extends SocialRecord {
        @Override
        public void set( JsonObjectReader object ) {
        }

        @Override
        void setFriend( boolean isFriend ) {
        }

        @Override
        void setAsset( Asset asset ) {
        }

        @Override
        void setSubscriber( Subscriber subscriber ) {
        }

        @Override
        void setSocialEvent( SocialEvent socialEvent ) {
        }
    }

    // endregion

}
