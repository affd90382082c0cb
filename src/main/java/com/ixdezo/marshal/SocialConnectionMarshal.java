/*
 * Gives icon resource ids and a display name for a social connection. Each icon method starts from
 * the Facebook drawable and changes it only for Twitter or Vkontakte, so any other value also gets
 * the Facebook icon. toString, by contrast, returns an empty string for unlisted values.
 */
package com.ixdezo.marshal;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

public class SocialConnectionMarshal extends Marshal
{
	public static int getIcon(SocialConnection connection)
	{
		// Facebook needs no case of its own because it is the starting value.
		int icon = R.drawable.facebook;
		switch (connection)
		{
			case Twitter:
				icon = R.drawable.twitter;
				break;
			case Vkontakte:
				icon = R.drawable.vkontakte;
				break;
		}

		return icon;
	}

	public static int getBigIcon(SocialConnection connection)
	{
		int icon = R.drawable.facebook_big_normal;
		switch (connection)
		{
			case Twitter:
				icon = R.drawable.twitter_big_normal;
				break;
			case Vkontakte:
				icon = R.drawable.vkontakte_big_normal;
				break;
		}

		return icon;
	}

	public static int getCheckIcon(SocialConnection connection)
	{
		int icon = R.drawable.facebook_check;
		switch (connection)
		{
			case Twitter:
				icon = R.drawable.twitter_check;
				break;
			case Vkontakte:
				icon = R.drawable.vkontakte_check;
				break;
		}

		return icon;
	}

	public static String toString(SocialConnection connection)
	{
		String string;
		switch (connection)
		{
			case Facebook:
				string = sContext.getString(R.string.social_facebook);
				break;
			case Twitter:
				string = sContext.getString(R.string.social_twitter);
				break;
			case Vkontakte:
				string = sContext.getString(R.string.social_vkontakte);
				break;
			default:
				string = "";
		}

		return string;
	}
}
