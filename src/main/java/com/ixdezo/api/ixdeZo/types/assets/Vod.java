/*
 * A playable asset, a movie or an episode, that parses its duration, last playback position,
 * geo-blocking, allowed devices and purchase state from JSON. Its network methods send a request
 * and, on success, update the matching fields before finishing the caller's callback; the callback
 * runs on failure too. For a profile that is not logged in, setLastLocation and addToLastViewed
 * finish with Ok and send nothing. The null-object subclass finishes every operation with
 * Status.NullObject and sends no request.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMDeleteRequest;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;
import com.ixdezo.api.ixdeZo.requests.VMPutRequest;
import com.ixdezo.api.ixdeZo.types.AdProvider;
import com.ixdezo.api.ixdeZo.types.Profile;
import com.ixdezo.api.ixdeZo.types.SocialRecords;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.body.JsonArrayBody;
import dev.matrix.networking.body.JsonObjectBody;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Vod extends Asset
{
    /**
     * Shared placeholder returned by cast in place of null.
     */
    public static final Vod Null = new NullVod();

    public static Vod cast(Object object) { return object instanceof Vod ? (Vod)object : Null; }

    protected int mDuration = 0;
    /**
     * -1 means no known position; getLastLocationPercent returns a negative value while it holds.
     */
    protected long mLastLocation = -1;
    /**
     * Defaults to true, so the video counts as viewable unless the JSON says otherwise.
     */
    protected boolean mPurchased = true;
    protected boolean mGeoBlocked = false;
    protected boolean mDrmRequired = true;
    protected AdProvider mAdProvider = new AdProvider();
    protected SocialRecords mSocialRecords = new SocialRecords();
    /**
     * set adds to this set without clearing it, so repeated parses accumulate devices.
     */
    protected Set<DeviceType> mAllowedDevices = new HashSet<>();

    protected Vod(String id)
    {
        super(id);
    }

    @Override
    public synchronized void set(JsonObjectReader object)
    {
        super.set(object);

        mDuration = object.getInt("duration", mDuration);
        mLastLocation = object.getLong("lastLocation", mLastLocation);
        mGeoBlocked = object.getBoolean("isGeoBlocked", mGeoBlocked);

        JsonArrayReader allowedDevices = object.getArray("allowedDevices");
        for(int e = allowedDevices.length() - 1; e >= 0; --e)
        {
            // Strings that are not recognised map to DeviceType.Unknown.
            mAllowedDevices.add(ApiEnum.from(allowedDevices.getString(e), DeviceType.Unknown));
        }

        mPurchased = object.getBoolean("purchased", mPurchased);
        // Runs after "purchased", so paymentLabel.viewingPermitted wins when present: purchased
        // false with viewingPermitted true gives true.
        mPurchased = object.getObject("paymentLabel").getBoolean("viewingPermitted", mPurchased);
    }

    public int getDuration()
    {
        return mDuration;
    }

    public long getLastLocation()
    {
        return mLastLocation;
    }

    public float getLastLocationPercent()
    {
        // Math.max keeps a zero duration from dividing by zero: a position of 30 with duration 120
        // gives 0.25, and with duration 0 the result is 30.
        return (float)mLastLocation / Math.max(1, mDuration);
    }

    public boolean isPurchased()
    {
        return mPurchased;
    }

    public boolean isGeoBlocked()
    {
        return mGeoBlocked;
    }

    public boolean isDrmRequired()
    {
        return mDrmRequired;
    }

    public boolean hasVideo(DeviceType deviceType)
    {
        // All three must hold: geo-blocked, unpurchased or unlisted devices have no video.
        return !mGeoBlocked && mPurchased && mAllowedDevices.contains(deviceType);
    }

    public SocialRecords getSocialRecords()
    {
        return mSocialRecords;
    }

    public AdProvider getAdProvider()
    {
        return mAdProvider;
    }

    public Set<DeviceType> getAllowedDevices() { return mAllowedDevices; }

    public void updateSocialTimeLine(final ApiCallback callback)
    {
        SocialRecords.vodTimeLine(this, new ApiCallbackT<SocialRecords>()
        {
            @Override
            public void on(ResultT<SocialRecords> result)
            {
                // On failure the old social records are kept; the callback runs either way.
                if(result.success()) { mSocialRecords = result.object; }
                callback.on(result);
            }
        });
    }

    public void updateVideoLink(final ApiCallback callback)
    {
        // When the video is geo-blocked, this finishes with Ok without fetching, so the streams
        // and DRM flag keep their old values.
        if(mGeoBlocked) { Status.Ok.finish(callback); }
        else
        {
            String type;

            // Types other than Movie and TvEpisode send an empty assetType.
            switch(getType())
            {
                case Movie:
                    type = "MOVIE";
                    break;
                case TvEpisode:
                    type = "EPISODE";
                    break;
                default:
                    type = "";
                    break;
            }

            Request request = new VMGetRequest(RequestType.VodPlay, "play")
                    .query("assetId", mId).query("assetType", type);

            request.send(new NetworkCallback()
            {
                @Override
                public void onRequestComplete(Response response)
                {
                    Result result = new Result(response);

                    if(result.success())
                    {
                        JsonObjectReader data = response.dataAsJsonObject();

                        // On success, the DRM flag, the stream list and the ad provider are all
                        // read from the same data object.
                        mDrmRequired = data.getBoolean("drmRequired", mDrmRequired);
                        mStreams.set(data.getArray("media"));
                        mAdProvider.set(data);
                    }

                    result.finish(callback);
                }
            });
        }
    }

    public void updateLastLocation(final ApiCallback callback)
    {
        Request request = new VMGetRequest(RequestType.LastLocationGet, "lists/lastlocation/" + mId);

        request.send(new NetworkCallback()
        {
            @Override
            public void onRequestComplete(Response response)
            {
                Result result = new Result(response);

                if(result.success())
                {
                    JsonObjectReader data = response.dataAsJsonObject();
                    mLastLocation = data.getLong("lastLocation", mLastLocation);
                }

                result.finish(callback);
            }
        });
    }

    public void setLastLocation(long lastLocation, LastLocationState state, final ApiCallback callback)
    {
        // The local position is set before the profile check, so it keeps the new value even when
        // logged out or when the request fails.
        mLastLocation = lastLocation;
        if(Profile.active().getType() != Profile.Type.LoggedIn) { Status.Ok.finish(callback); }
        else
        {
            JsonObjectBody body = new JsonObjectBody();

            // Checked exceptions from put are rethrown unchecked to the caller, before any request
            // is sent.
            try
            {
                body.put("lastLocation", mLastLocation);
                body.put("state",       state.name());
            }
            catch(Exception e) { throw new RuntimeException(e); }

            Request request = new VMPutRequest(RequestType.LastLocationPut, "lists/lastlocation/" + mId).body(body);

            request.send(new NetworkCallback()
            {
                @Override
                public void onRequestComplete(Response response)
                {
                    Result.finish(response, callback);
                }
            });
        }
    }

    public void addToLastViewed(final ApiCallback callback)
    {
        if(Profile.active().getType() != Profile.Type.LoggedIn) { Status.Ok.finish(callback); }
        else
        {
            JsonObjectBody body = new JsonObjectBody();

            try { body.put("assetId", mId); }
            catch(Exception e) { throw new RuntimeException(e); }

            Request request = new VMPostRequest(RequestType.AddAssetToLastViewed, "lists/recent").body(body);

            request.send(new NetworkCallback()
            {
                @Override
                public void onRequestComplete(Response response)
                {
                    Result.finish(response, callback);
                }
            });
        }
    }

    /**
     * Decides from the local flag, which changes only after an add or remove succeeds.
     */
    public void toggleWatchlist(final ApiCallback callback)
    {
        if(mIsInWatchlist) { removeFromWatchlist(callback); }
        else               { addToWatchlist(callback); }
    }

    public void addToWatchlist(final ApiCallback callback)
    {
        JsonObjectBody body = new JsonObjectBody();

        try { body.put("assetId", mId); }
        catch(Exception e) { throw new RuntimeException(e); }

        Request request = new VMPostRequest(RequestType.AddAssetToWatchlist, "lists/watchlist").body(body);

        request.send(new NetworkCallback()
        {
            @Override
            public void onRequestComplete(Response response)
            {
                Result result = new Result(response);
                if(result.success()) { mIsInWatchlist = true; }
                result.finish(callback);
            }
        });
    }

    public void removeFromWatchlist(final ApiCallback callback)
    {
        removeFromWatchlist(Arrays.asList(this), callback);
    }

    /**
     * Sends all ids in one request, and on success clears mIsInWatchlist on every listed asset; on
     * failure no flag changes.
     */
    public static <T extends Asset> void removeFromWatchlist(final List<T> assets, final ApiCallback callback)
    {
        final JsonArrayBody body = new JsonArrayBody();
        for(T asset : assets) { body.put(asset.getId()); }

        Request request = new VMDeleteRequest(RequestType.RemoveAssetsFromWatchlist, "lists/watchlist/delete").body(body);

        request.send(new NetworkCallback()
        {
            @Override
            public void onRequestComplete(Response response)
            {
                Result result = new Result(response);
                if(result.success()) { for(T asset : assets) { asset.mIsInWatchlist = false; } }
                result.finish(callback);
            }
        });
    }

    /**
     * Placeholder whose set ignores JSON and whose every network operation finishes with
     * Status.NullObject without sending a request.
     */
    private static class NullVod extends Vod
    {
        private NullVod()
        {
            super("");
        }

        @Override
        public synchronized void set(JsonObjectReader object)
        {
            // do nothing
        }

        @Override
        public void updateSocialTimeLine(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void updateVideoLink(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void updateLastLocation(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void setLastLocation(long lastLocation, LastLocationState state, ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void addToLastViewed(final ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void toggleWatchlist(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void addToWatchlist(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void removeFromWatchlist(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void updateSocial(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void updateDetails(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }
    }
}
