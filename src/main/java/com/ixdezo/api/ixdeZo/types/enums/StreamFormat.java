/*
 * MP4_MOBILE is already upper case. PlayerActivity looks up a vod's streams with Unknown as the
 * format.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Encoding of a media stream. The server sends the upper-cased constant name.
 */
public enum StreamFormat implements ApiEnum.HasApiName {
    Unknown, MP4_MOBILE;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
