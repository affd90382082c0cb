/*
 * Video and Trailer map to VIDEO and TRAILER. PlayerActivity receives one of them in its intent
 * and plays that stream.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Purpose of a media stream. The server sends the upper-cased constant name.
 */
public enum StreamType implements ApiEnum.HasApiName {
    Unknown, Video, Trailer;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
