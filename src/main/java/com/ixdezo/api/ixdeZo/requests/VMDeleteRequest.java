/*
 * Sends a delete to the API as a POST request tagged with the query parameter method=delete.
 */
package com.ixdezo.api.ixdeZo.requests;

import com.ixdezo.api.ixdeZo.base.RequestType;

public class VMDeleteRequest extends VMPostRequest {

    public VMDeleteRequest(RequestType type, String path) {
        super(type, path);
        query("method", "delete");
    }

}
