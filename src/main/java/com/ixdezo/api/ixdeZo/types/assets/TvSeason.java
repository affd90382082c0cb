/*
 * Holds one season of a TV show: its number, plot and name come from JSON, and its episode list is
 * loaded separately by update(). The season number is the season's identity, deciding validity,
 * equality and hash code. TvShow.set assigns mTvShow after parsing, and update() passes that show
 * to TvEpisode.fetch, so episodes can only be fetched once the season is linked to its show.
 * Episode lookups return a caller-given fallback instead of null, and a null-object subclass
 * ignores JSON and finishes update with Status.NullObject.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;

import dev.matrix.networking.readers.JsonObjectReader;

public class TvSeason extends ApiObject
{
    /**
     * Shared placeholder returned by cast and lookups in place of null; its number stays 0, so
     * isValid is false for it.
     */
    public static final TvSeason Null = new NullTvSeason();

    public static TvSeason cast(Object object) { return object instanceof TvSeason ? (TvSeason)object : Null; }

    /**
     * Package-private so that TvShow.set can link each parsed season back to its show; it stays
     * TvShow.Null until then.
     */
    TvShow mTvShow = TvShow.Null;
    private int mNumber = 0;
    private String mPlot = "";
    private String mName = "";
    private Assets mAssets = new Assets();

    @Override
    public void set(JsonObjectReader object)
    {
        // Missing keys keep the current value, so a partial JSON object leaves earlier fields
        // untouched; the episode list is not read here.
        mNumber = object.getInt("number", mNumber);
        mPlot = object.getString("plot", mPlot);
        mName = object.getString("name", mName);
    }

    @Override
    public boolean isValid()
    {
        return mNumber > 0;
    }

    @Override
    public int hashCode()
    {
        return mNumber;
    }

    @Override
    public boolean equals(Object object)
    {
        // Only the number is compared, so season 2 of one show equals season 2 of any other show.
        return object instanceof TvSeason && mNumber == ((TvSeason) object).mNumber;
    }

    public TvShow getTvShow()
    {
        return mTvShow;
    }

    public int getNumber()
    {
        return mNumber;
    }

    public String getPlot()
    {
        return mPlot;
    }

    public String getName()
    {
        return mName;
    }

    public Assets getAssets()
    {
        return mAssets;
    }

    public TvEpisode getEpisodeByIndex(int index) { return getEpisodeByIndex(index, TvEpisode.Null); }
    public TvEpisode getEpisodeByIndex(int index, TvEpisode fallback)
    {
        TvEpisode episode = fallback;

        // An index such as -1 or size() gives the fallback without reading the list, and an
        // element that fails isValid also gives the fallback.
        if(index >= 0 && index < mAssets.size())
        {
            episode = TvEpisode.cast(mAssets.get(index));
            if(!episode.isValid()) { episode = fallback; }
        }

        return episode;
    }

    public TvEpisode getEpisodeByNumber(int number) { return getEpisodeByNumber(number, TvEpisode.Null); }
    public TvEpisode getEpisodeByNumber(int number, TvEpisode fallback)
    {
        TvEpisode episode;

        // Scans from last to first, so if two episodes share a number the later one in the list
        // wins; unlike the index lookup, validity is not checked.
        for(int e = mAssets.size() - 1; e >= 0; --e)
        {
            episode = TvEpisode.cast(mAssets.get(e));
            if(episode.getEpisodeNumber() == number) { return episode; }
        }

        return fallback;
    }

    public void update(final ApiCallback callback)
    {
        TvEpisode.fetch(mTvShow, this, new ApiCallbackT<Assets>()
        {
            @Override
            public void on(ResultT<Assets> result)
            {
                // On failure the previous episode list is kept, and the callback gets the same
                // result either way.
                if(result.success()) { mAssets = result.object; }
                callback.on(result);
            }
        });
    }

    private static class NullTvSeason extends TvSeason
    {
        @Override
        public void set(JsonObjectReader object)
        {
            // do nothing
        }

        @Override
        public void update(ApiCallback callback)
        {
            Status.NullObject.finish(callback);
        }
    }
}
