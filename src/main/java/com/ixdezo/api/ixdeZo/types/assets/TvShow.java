/*
 * A show asset that parses its seasons and the last-viewed season and episode numbers from JSON.
 * After parsing, it links each season back to this show, which TvSeason.update needs in order to
 * fetch episodes. getSeason looks a season up by its position in the sorted list and falls back
 * when the index is out of range or the season is invalid. The null object ignores JSON and
 * finishes updateSocial and updateDetails with Status.NullObject.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;

import dev.matrix.networking.readers.JsonObjectReader;

public class TvShow extends Asset
{
    /**
     * Sentinel for "no last-viewed data"; hasLastViewedInfo needs both numbers to differ from it.
     */
    public static final int NO_NUMBER = -1;

    public static final TvShow Null = new NullTvShow();

    public static TvShow cast(Object object) { return object instanceof TvShow ? (TvShow)object : Null; }

    private int mLastSeasonNumber = NO_NUMBER;
    private int mLastEpisodeNumber = NO_NUMBER;
    private TvSeasons mSeasons = new TvSeasons();

    protected TvShow(String id)
    {
        super(id);
    }

    @Override
    public synchronized void set(JsonObjectReader object)
    {
        super.set(object);

        mSeasons.set(object.getArray("seasons"));
        // Must follow mSeasons.set, because the freshly parsed seasons still point at TvShow.Null
        // until this loop runs.
        for(TvSeason season : mSeasons) { season.mTvShow = this; }

        // Missing keys keep the previous numbers, so last-viewed data stays until new JSON
        // replaces it.
        JsonObjectReader lastViewed = object.getObject("lastViewed");
        mLastSeasonNumber = lastViewed.getInt("seasonNumber", mLastSeasonNumber);
        mLastEpisodeNumber = lastViewed.getInt("episodeNumber", mLastEpisodeNumber);
    }

    @Override
    public AssetType getType()
    {
        return AssetType.TvShow;
    }

    public boolean hasLastViewedInfo() { return mLastSeasonNumber != NO_NUMBER && mLastEpisodeNumber != NO_NUMBER; }
    public int getLastSeasonNumber() { return mLastSeasonNumber; }
    public int getLastEpisodeNumber() { return mLastEpisodeNumber; }
    public TvSeasons getSeasons() { return mSeasons; }
    public TvSeason getSeason(int index) { return getSeason(index, TvSeason.Null); }

    /**
     * The index is a list position, not a season number: if only seasons 2 and 3 exist,
     * getSeason(0) returns season 2.
     */
    public TvSeason getSeason(int index, TvSeason fallback)
    {
        TvSeason season = fallback;

        if(index >= 0 && index < mSeasons.size())
        {
            season = TvSeason.cast(mSeasons.get(index));
            if(!season.isValid()) { season = fallback; }
        }

        return season;
    }

    private static class NullTvShow extends TvShow
    {
        private NullTvShow()
        {
            super("");
        }

        @Override
        public synchronized void set(JsonObjectReader object)
        {
            // do nothing
        }

        @Override
        public void updateSocial(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }

        @Override
        public void updateDetails(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }
    }
}
