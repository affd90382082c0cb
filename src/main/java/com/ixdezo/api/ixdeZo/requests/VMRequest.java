/*
 * Marks a request as an API call and reports which kind of call it is.
 */
package com.ixdezo.api.ixdeZo.requests;

import com.ixdezo.api.ixdeZo.base.RequestType;

public interface VMRequest {

    RequestType type();

}
