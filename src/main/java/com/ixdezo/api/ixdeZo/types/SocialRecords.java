/*
 * Holds the social records of a timeline, fetches the four kinds of timeline from the server, and
 * updates a pooled Vod's list when the active profile acts locally. Each request sends a GET to a
 * "social/timeline" path and hands the response to ResultT.finishArray with SocialRecords.class.
 * addSelfEvent and removeSelfEvent edit the records of the Vod stored in Asset.pool under the
 * given id. They do nothing when that lookup is not a valid Vod. subArray returns a bounded slice
 * of the list, optionally with friends first.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.base.Matcher;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Vod;
import com.ixdezo.api.ixdeZo.types.enums.SocialEventType;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.Date;
import java.util.Iterator;

public class SocialRecords extends ApiArray<SocialRecord> {
    /**
     * Selects records marked as coming from a friend, for filters that take a Matcher.
     */
    public static final Matcher<SocialRecord> FriendsMatcher = new Matcher<SocialRecord>() {
        @Override
        public boolean matches( SocialRecord record ) {
            return record.isFriend();
        }
    };

    @Override
    protected SocialRecord getNull() {
        return SocialRecord.Null;
    }

    @Override
    protected SocialRecord newObject( JsonObjectReader object ) {
        return new SocialRecord();
    }

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public SocialRecord[] subArray( int max, boolean prioritizeFriends ) {
        // The array is sized min(size, max), and both branches stop at max or at the end of the
        // list, so every slot gets filled.
        SocialRecord[] result = new SocialRecord[ Math.min( size(), max ) ];

        if ( prioritizeFriends ) {
            int counter = 0;

            for ( int i = 0, l = size(); i < l && counter < max; i++ ) {
                SocialRecord record = get( i );

                if ( record.isFriend() ) {
                    // Friends are copied first in list order, then non-friends fill the remaining
                    // slots. With records F0 N1 F2 N3 N4 and max 3, the result is F0 F2 N1.
                    result[ counter++ ] = record;
                }
            }

            for ( int i = 0, l = size(); i < l && counter < max; i++ ) {
                SocialRecord record = get( i );

                if ( ! record.isFriend() ) {
                    result[ counter++ ] = record;
                }
            }

        } else {
            // Without prioritizing, the first max records are copied in list order.
            for ( int i = 0, l = size(); i < l && i < max; i++ ) {
                result[ i ] = get( i );
            }
        }
        return result;
    }

    // endregion

    //--------------------------------------------------
    // region Pool
    //--------------------------------------------------

    static void addSelfEvent( String id, SocialEventType type, String comment ) {
        Vod vod = Vod.cast( Asset.pool.get( id ) );

        if ( vod.isValid() ) {
            SocialEvent socialEvent = new SocialEvent();
            socialEvent.setType( type );

            // A null comment leaves the event's default empty string in place.
            if ( comment != null ) {
                socialEvent.setComment( comment );
            }
            // The timestamp is the current time in milliseconds since the epoch.
            socialEvent.setTimestamp( new Date().getTime() );

            SocialRecord socialRecord = new SocialRecord();
            socialRecord.setFriend( false );
            // The record is attributed to the active profile and never marked as a friend.
            // removeSelfEvent matches on this subscriber together with the event type.
            socialRecord.setSubscriber( Profile.active() );
            socialRecord.setSocialEvent( socialEvent );

            SocialRecords socialRecords = vod.getSocialRecords();
            // Inserting at index 0 puts the newest local event first.
            socialRecords.add( 0, socialRecord );
        }
    }

    /**
     * Removes the active profile's records of this type on the pooled Vod; other subscribers'
     * records stay.
     */
    static void removeSelfEvent( String id, SocialEventType type ) {
        Vod vod = Vod.cast( Asset.pool.get( id ) );

        if ( vod.isValid() ) {
            SocialRecords socialRecords = vod.getSocialRecords();

            for ( Iterator<SocialRecord> it = socialRecords.iterator(); it.hasNext(); ) {
                SocialRecord socialRecord = it.next();

                if ( socialRecord.getSocialEvent().getType() == type && socialRecord.getSubscriber().equals( Profile.active() ) ) {
                    it.remove();
                }
            }
        }
    }

    // endregion

    //--------------------------------------------------
    // region Requests
    //--------------------------------------------------

    public static void vodTimeLine( Vod vod, final ApiCallbackT<SocialRecords> callback ) {
        // The Vod id goes into this path. The other timelines use the fixed "me" path, a
        // subscriber id, or the bare subscribers path.
        Request request = new VMGetRequest( RequestType.VodTimeLine, "social/timeline/assets/" + vod.getId() );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                ResultT.finishArray( SocialRecords.class, response, callback );
            }
        } );
    }

    public static void selfTimeLine( final ApiCallbackT<SocialRecords> callback ) {
        Request request = new VMGetRequest( RequestType.SelfTimeLine, "social/timeline/subscribers/me" );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                ResultT.finishArray( SocialRecords.class, response, callback );
            }
        } );
    }

    public static void subscriberTimeLine( Subscriber subscriber, final ApiCallbackT<SocialRecords> callback ) {
        Request request = new VMGetRequest( RequestType.SubscriberTimeLine, "social/timeline/subscribers/" + subscriber.getId() );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                ResultT.finishArray( SocialRecords.class, response, callback );
            }
        } );
    }

    public static void recentTimeLine( final ApiCallbackT<SocialRecords> callback ) {
        Request request = new VMGetRequest( RequestType.RecentTimeLine, "social/timeline/subscribers" );

        request.send( new NetworkCallback() {
            @Override
            public void onRequestComplete( Response response ) {
                ResultT.finishArray( SocialRecords.class, response, callback );
            }
        } );
    }

    // endregion

}
