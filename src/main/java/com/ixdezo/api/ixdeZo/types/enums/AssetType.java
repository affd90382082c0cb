/*
 * nameByApi only upper-cases the constant name, so TvShow maps to TVSHOW and TvEpisode to
 * TVEPISODE.
 */
package com.ixdezo.api.ixdeZo.types.enums;

import com.ixdezo.api.ixdeZo.base.ApiEnum;

/**
 * Kind of a catalogue asset. The server sends the upper-cased constant name.
 */
public enum AssetType implements ApiEnum.HasApiName {
    Unknown, Movie, TvShow, TvEpisode;

    @Override
    public String nameByApi() {
        return name().toUpperCase();
    }
}
