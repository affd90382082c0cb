/*
 * Holds the social state of one asset: its id, its like and check-in counts, whether the current
 * user liked it, and its check-in state. It also sends the like, check-in and comment requests for
 * that asset. Each action posts to "social/" plus the id and updates the local fields only when
 * the response succeeds, so callers see the change without fetching again; Result.finish then
 * passes the outcome on. get fetches a fresh instance for an asset. The Null instance skips the
 * network and finishes each callback with Status.NullObject.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.enums.CheckInType;
import com.ixdezo.api.ixdeZo.types.enums.SocialEventType;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.body.StringBody;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;

public class SocialInfo extends ApiObject {
    public static final SocialInfo Null = new NullSocialInfo();

    //--------------------------------------------------
    // region Variables
    //--------------------------------------------------

    private String mId = "";
    private int mLikesCount = 0;
    private int mCheckInsCount = 0;
    private boolean mIsLiked = false;
    private CheckInType mCheckInType = CheckInType.Unknown;

    // endregion

    //--------------------------------------------------
    // region API Object
    //--------------------------------------------------

    @Override
    public void set( JsonObjectReader object ) {
        mId = object.getString( "assetId", mId );
        mLikesCount = object.getInt( "likeCount", mLikesCount );
        mCheckInsCount = object.getInt( "checkInCount", mCheckInsCount );
        mIsLiked = object.getBoolean( "like", mIsLiked );
        // checkInState goes through ApiEnum.from with the current state as fallback. isCheckedIn
        // is true only when this is InProgress.
        mCheckInType = ApiEnum.from( object.getString( "checkInState" ), mCheckInType );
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
        return mId.hashCode();
    }

    @Override
    public boolean equals( Object object ) {
        // Equality and the hash both use the asset id alone. Two snapshots of one asset with
        // different counts therefore compare equal.
        return object instanceof SocialInfo && ( (SocialInfo) object ).mId.equals( mId );
    }

    // endregion

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public String getId() {
        return mId;
    }

    public int getLikesCount() {
        return mLikesCount;
    }

    public int getCheckInsCount() {
        return mCheckInsCount;
    }

    public boolean isLiked() {
        return mIsLiked;
    }

    public boolean isCheckedIn() {
        return mCheckInType == CheckInType.InProgress;
    }

    public CheckInType getCheckInType() {
        return mCheckInType;
    }

    public void toggleLike( final ApiCallback callback ) {
        // The like flag is negated when the request is built: if the asset is liked, the request
        // asks for like=false.
        Request request = new VMPostRequest( RequestType.ToggleLike, "social/" + mId )
                .query( "like", !mIsLiked );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                // Local state changes only on success and flips in step with the request. A liked
                // asset with 10 likes becomes unliked with 9, and an unliked one with 10 becomes
                // liked with 11. A failed response leaves both fields untouched.
                if ( response.success() ) {
                    if ( mIsLiked ) {
                        mLikesCount--;
                        mIsLiked = false;
                    } else {
                        mLikesCount++;
                        mIsLiked = true;
                    }
                }
                Result.finish( response, callback );
            }
        } );
    }

    public void toggleCheckIn( final ApiCallback callback ) {
        // The request always sends checkin=true and force=true. On success the count rises by one
        // and the state becomes InProgress, whatever it was before.
        Request request = new VMPostRequest( RequestType.ToggleCheckIn, "social/" + mId )
                .query( "checkin", true )
                .query( "force", true );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                if ( response.success() ) {
                    mCheckInsCount++;
                    mCheckInType = CheckInType.InProgress;
                }
                Result.finish( response, callback );
            }
        } );
    }

    public void comment( final String comment, final ApiCallback callback ) {
        Request request = new VMPostRequest( RequestType.Comment, "social/" + mId ).body( new StringBody( comment ) );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                // The caller's callback is wrapped so that a successful comment is first recorded
                // on the pooled Vod's timeline and only then reported. On failure the result
                // passes straight through.
                Result.finish( response, new ApiCallback() {
                    @Override
                    public void on( Result result ) {
                        if ( result.success() ) {
                            // The event is recorded with type Unknown and the comment text.
                            // addSelfEvent does nothing unless the id maps to a valid pooled Vod.
                            SocialRecords.addSelfEvent( mId, SocialEventType.Unknown, comment );
                        }
                        callback.on( result );
                    }
                } );
            }
        } );
    }

    public static void get( Asset asset, final ApiCallbackT<SocialInfo> callback ) {
        Request request = new VMGetRequest( RequestType.SocialInfoGet, "social/" + asset.getId() );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                // Parsing and delivery are handed to ResultT.finishObject, with SocialInfo.class
                // as the type to build.
                ResultT.finishObject( SocialInfo.class, response, callback );
            }
        } );
    }

    // endregion

    //--------------------------------------------------
    // region Null Object
    //--------------------------------------------------

    private static class NullSocialInfo extends SocialInfo {
        /**
         * set is ignored, so the shared Null keeps its defaults. The action overrides below answer
         * through Status.NullObject without sending a request.
         */
        @Override
        public void set( JsonObjectReader object ) {
        }

        @Override
        public void toggleLike( ApiCallback callback ) {
            Status.NullObject.finish( callback );
        }

        @Override
        public void toggleCheckIn( ApiCallback callback ) {
            Status.NullObject.finish( callback );
        }

        @Override
        public void comment( String comment, ApiCallback callback ) {
            Status.NullObject.finish( callback );
        }

    }

    // endregion

}
