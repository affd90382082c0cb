/*
 * Formats a birthday in epoch milliseconds as a default-locale date. Long.MIN_VALUE means no
 * birthday and gives an empty string.
 */
package com.ixdezo.marshal;

import java.text.DateFormat;
import java.util.Date;

public class BirthdayMarshal extends Marshal
{
	private static final DateFormat FORMAT = DateFormat.getDateInstance();

	public static String toString(long birthday)
	{
		String string = "";
		if (birthday != Long.MIN_VALUE)
			string = FORMAT.format(new Date(birthday));

		return string;
	}
}
