/*
 * Picks the icon, the content description and the sentence for a social event. The icon and the
 * sentence treat every type other than Like and CheckIn as a comment.
 */
package com.ixdezo.marshal;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.SocialEventType;
import com.ixdezo.utilities.SpannableStringBuilder;

public class SocialEventTypeMarshal extends Marshal
{
	public static int getIcon(SocialEventType type)
	{
		int icon;
		switch (type)
		{
			// The default branch comes first in the code, but Java still matches Like and CheckIn
			// before falling back to it.
			default:
				icon = R.drawable.comment_type2;
				break;
			case Like:
				icon = R.drawable.like_type2;
				break;
			case CheckIn:
				icon = R.drawable.checkin_type2;
		}

		return icon;
	}

	public static String getContentDescription(SocialEventType type)
	{
		// Unknown becomes "Comment". Any other type gives its enum name unchanged.
		return type == SocialEventType.Unknown ? "Comment" : type.name();
	}

	public static SpannableStringBuilder format(SocialEventType type, String user, String asset)
	{
		SpannableStringBuilder result = new SpannableStringBuilder();

		// The user name is bold and is followed directly by the asset text and then the action
		// phrase. No spaces are added here.
		result.append(user, new StyleSpan(Typeface.BOLD)).append(asset);

		switch (type)
		{
		default:
			result.append(sContext.getString(R.string.social_commented));
			break;
		case Like:
			result.append(sContext.getString(R.string.social_liked));
			break;
		case CheckIn:
			result.append(sContext.getString(R.string.social_checked_in));
			break;
		}

		return result;
	}
}
