/*
 * Parses a JSON array into TvSeason objects, using TvSeason.Null as its null element, then sorts
 * them by ascending season number. This makes list position follow season order, which
 * TvShow.getSeason relies on.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.ApiArray;

import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.Collections;
import java.util.Comparator;

public class TvSeasons extends ApiArray<TvSeason>
{
    @Override
    protected TvSeason getNull()
    {
        return TvSeason.Null;
    }

    @Override
    protected TvSeason newObject(JsonObjectReader object)
    {
        return new TvSeason();
    }

    @Override
    public void set(JsonArrayReader array)
    {
        super.set(array);

        Collections.sort(this, new Comparator<TvSeason>()
        {
            @Override
            public int compare(TvSeason lhs, TvSeason rhs)
            {
                // For numbers 3 and 1 this gives 2, so season 1 sorts before season 3.
                return lhs.getNumber() - rhs.getNumber();
            }
        });
    }
}
