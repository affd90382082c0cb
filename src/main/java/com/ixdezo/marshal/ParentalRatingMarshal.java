/*
 * Maps a parental rating to a drawable resource id. It chooses a lookup table by rating system,
 * then looks up the rating's value string in that table. Only the MCRF table holds real drawables.
 * Entries in the other two tables map to 0, which is the same result as an unknown system or
 * value.
 */
package com.ixdezo.marshal;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.ParentalRating;
import com.ixdezo.api.ixdeZo.types.assets.Asset;

import java.util.HashMap;
import java.util.Map;

/**
 * Класс маршалл для рейтингов
 */
public class ParentalRatingMarshal extends Marshal
{
	private final static Map<String, Integer> sTableMPAA = new HashMap<String, Integer>();
	private final static Map<String, Integer> sTableMCRF = new HashMap<String, Integer>();
	private final static Map<String, Integer> sTableUSRS = new HashMap<String, Integer>();

	static
	{
		// Values mapped to 0 are recognized but have no icon.
		sTableMPAA.put("G", 0);
		sTableMPAA.put("PG", 0);
		sTableMPAA.put("PG-13", 0);
		sTableMPAA.put("R", 0);
		sTableMPAA.put("NC-17", 0);

		sTableMCRF.put("ALL", R.drawable.parental_rate_mcrf_0);
		sTableMCRF.put("6", R.drawable.parental_rate_mcrf_6);
		sTableMCRF.put("12", R.drawable.parental_rate_mcrf_12);
		sTableMCRF.put("16", R.drawable.parental_rate_mcrf_16);
		sTableMCRF.put("18", R.drawable.parental_rate_mcrf_18);

		sTableUSRS.put("TV-G", 0);
		sTableUSRS.put("TV-Y", 0);
		sTableUSRS.put("TV-Y7", 0);
		sTableUSRS.put("TV-Y7 FV", 0);
		sTableUSRS.put("TV-14", 0);
		sTableUSRS.put("TV-PG", 0);
		sTableUSRS.put("TV-MA", 0);
	}

	public static int getIcon(Asset asset)
	{
		return getIcon(asset.getParentalRating());
	}

	public static int getIcon(ParentalRating rating)
	{
		int icon = 0;

		Map<String, Integer> table = null;
		switch (rating.getType())
		{
			case MPAA:
				table = sTableMPAA;
				break;
			case MCRF:
				table = sTableMCRF;
				break;
			case USRS:
				table = sTableUSRS;
				break;

		}

		if (table != null)
		{
			// The value string must match a key exactly, case included. A missing key leaves icon
			// at 0.
			Integer iconObj = table.get(rating.getValue());
			if (iconObj != null)
				icon = iconObj;
		}

		return icon;
	}
}
