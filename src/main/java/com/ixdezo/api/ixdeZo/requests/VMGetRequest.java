/*
 * Builds GET requests to the API. The path is appended to the configured server address with its
 * suffix, and each request gets the shared API timeout and a gzip/deflate Accept-Encoding header.
 * The request type is stored and returned through VMRequest, so strategies can tell which call
 * this is.
 */
package com.ixdezo.api.ixdeZo.requests;

import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.Session;
import com.ixdezo.api.ixdeZo.IxdeZoApi;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.networking.requests.GetRequest;

public class VMGetRequest extends GetRequest implements VMRequest {

    private RequestType mType = RequestType.Unknown;

    public VMGetRequest(Session session, RequestType type, String path) {
        super(session, Preferences.self.getServerInfo().getServerWithSuffix() + path);
        mType = type;
        timeout(IxdeZoApi.TIMEOUT);
        header("Accept-Encoding", "gzip, deflate");
    }

    public VMGetRequest(RequestType type, String path) {
        // Takes its session from the currently active profile.
        this(Profile.active().getSession(), type, path);
    }

    @Override
    public RequestType type() {
        return mType;
    }
}
