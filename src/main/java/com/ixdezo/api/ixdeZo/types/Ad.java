/*
 * Holds one ad parsed from JSON: its asset id, whether skipping is allowed, its media streams, and
 * a map from tracking event to URL. getDefaultStream picks a mobile MP4 stream, and trigger fires
 * the tracking URL for an event as a plain GET request. Null is a shared instance whose set and
 * trigger do nothing.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.AdEvent;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;

import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.networking.requests.GetRequest;

import java.util.EnumMap;
import java.util.Map;

public class Ad extends ApiObject {

    public static final Ad Null = new NullAd();

    private String mAssetId = "";
    private boolean mSkippable = false;

    private Streams mStreams = new Streams();
    private Map<AdEvent, String> mEvents = new EnumMap<>(AdEvent.class);

    @Override
    public void set(JsonObjectReader object) {
        mAssetId = object.getString("assetId", mAssetId);

        // Reads restrictions.skippable.allow, keeping the current value as the default.
        mSkippable = object.getObject("restrictions").getObject("skippable").getBoolean("allow", mSkippable);

        mStreams.set(object.getArray("media"));

        JsonObjectReader events = object.getObject("trackingEvents");

        for (Object keyObject : events) {
            String key = String.valueOf(keyObject);
            // Keys that match no event map to AdEvent.Unknown, so several unknown keys overwrite
            // one another and the last one wins.
            mEvents.put(ApiEnum.from(key, AdEvent.Unknown), events.getString(key));
        }
    }

    @Override
    public boolean isValid() {
        return mAssetId.length() > 0;
    }

    public String getAssetId() {
        return mAssetId;
    }

    public boolean isSkippable() {
        return mSkippable;
    }

    public Streams getStreams() {
        return mStreams;
    }

    public Stream getDefaultStream() {
        // Prefers a Video stream and then one of Unknown type, both in MP4_MOBILE format; the
        // returned stream can still be invalid.
        Stream stream = mStreams.get(StreamType.Video, StreamFormat.MP4_MOBILE);

        if (!stream.isValid()) {
            stream = mStreams.get(StreamType.Unknown, StreamFormat.MP4_MOBILE);
        }

        return stream;
    }

    public void trigger(AdEvent event) {
        String link = mEvents.get(event);

        // Events with no URL, or an empty one, are ignored.
        if (link == null || link.length() == 0) {
            return;
        }

        // A plain GetRequest, not a VMGetRequest, so the tracking URL is used as given, with no
        // API session.
        GetRequest request = new GetRequest(link);

        request.send();
    }

    private static class NullAd extends Ad {

        @Override
        public void set(JsonObjectReader object) {}

        @Override
        public void trigger(AdEvent event) {}

    }

}
