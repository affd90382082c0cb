/*
 * Sends a put to the API as a POST request tagged with the query parameter method=put.
 */
package com.ixdezo.api.ixdeZo.requests;

import com.ixdezo.api.ixdeZo.base.RequestType;

public class VMPutRequest extends VMPostRequest {

    public VMPutRequest(RequestType type, String path) {
        super(type, path);
        query("method", "put");
    }

}
