/*
 * nameByApi upper-cases each name, so Mobile becomes MOBILE, while STB is already upper case and
 * stays STB.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Device kind a video may be played on. The server sends the upper-cased constant name.
 */
public enum DeviceType implements ApiEnum.HasApiName {
    Unknown, Web, Tablet, Mobile, STB;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
