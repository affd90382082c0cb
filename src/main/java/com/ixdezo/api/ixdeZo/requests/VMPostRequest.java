/*
 * Builds POST requests to the API. The path is appended to the configured server address with its
 * suffix, and each request gets the shared API timeout and a gzip/deflate Accept-Encoding header.
 * The type given at construction is what type() reports. The delete and put variants extend this
 * class.
 */
package com.ixdezo.api.ixdeZo.requests;

import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.IxdeZoApi;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.networking.requests.PostRequest;

public class VMPostRequest extends PostRequest implements VMRequest {

    private RequestType mType = RequestType.Unknown;

    public VMPostRequest(Session session, RequestType type, String path) {
        super(session, Preferences.self.getServerInfo().getServerWithSuffix() + path);
        mType = type;
        timeout(IxdeZoApi.TIMEOUT);
        header("Accept-Encoding", "gzip, deflate");
    }

    public VMPostRequest(RequestType type, String path) {
        // Takes its session from the currently active profile.
        this(Profile.active().getSession(), type, path);
    }

    @Override
    public RequestType type() {
        return mType;
    }

}
