/*
 * Joins up to limit genres, each passed through Utils.toFirstUpper, with the delimiter placed only
 * between items.
 */
package com.ixdezo.marshal;

import com.ixdezo.api.ixdeZo.types.Genres;
import com.ixdezo.utilities.Utils;

public class GenresMarshal extends Marshal
{
	public static String toString(String delimiter, Genres genres, int limit)
	{
		StringBuilder string = new StringBuilder();

		// With three genres and limit 2, the result is the first genre, the delimiter, then the
		// second. A limit of zero or less gives an empty string.
		for (int i = 0, n = Math.min(limit, genres.size()); i < n; ++i)
		{
			if (i > 0)
				string.append(delimiter);

			string.append(Utils.toFirstUpper(genres.get(i).toString()));
		}

		return string.toString();
	}
}
