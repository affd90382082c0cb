/*
 * Names map by upper-casing alone, so PosterGalery is matched as POSTERGALERY with its spelling
 * kept.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Role of an asset image. The server sends the upper-cased constant name.
 */
public enum ImageType implements ApiEnum.HasApiName {
    Unknown, Thumbnail, Poster, PosterGalery, Promo;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
