/*
 * Turns a gender into its localized name. toResId gives 0 for anything other than male or female,
 * and toString then returns an empty string.
 */
package com.ixdezo.marshal;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.Gender;

public class GenderMarshal extends Marshal
{
	public static String toString(Gender gender)
	{
		int resId = toResId(gender);
		String string = resId != 0 ? sContext.getString(resId) : "";

		return string;
	}

	public static int toResId(Gender gender)
	{
		int resId;
		switch (gender)
		{
		case Male:
			resId = R.string.gender_male;
			break;
		case Female:
			resId = R.string.gender_female;
			break;
		default:
			resId = 0;
		}

		return resId;
	}
}
