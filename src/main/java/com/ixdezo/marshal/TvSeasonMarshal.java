/*
 * Builds a season's list label by passing its number to a formatted string resource.
 */
package com.ixdezo.marshal;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.assets.TvSeason;

public class TvSeasonMarshal extends Marshal
{
	public static String toString(TvSeason season)
	{
		return sContext.getString(R.string.seasons_dialog_item, season.getNumber());
	}
}
