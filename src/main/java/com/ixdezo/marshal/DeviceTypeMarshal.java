/*
 * Maps a device type to resource ids for its availability label and its icon. 0 stands for no
 * resource, so toString can return empty text instead of looking up an id that does not exist.
 */
package com.ixdezo.marshal;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.DeviceType;

public class DeviceTypeMarshal extends Marshal
{
	public static CharSequence toString(DeviceType type)
	{
		int resId = toStringRes(type);
		// Id 0 is never looked up. Any type outside Web, Tablet, Mobile and STB gives empty text.
		CharSequence string = resId != 0 ? sContext.getText(resId) : "";

		return string;
	}

	/**
	 * Возвращает идентификатор строкового ресурса соответствующий переданному типу поддерживаемого устройства
	 *
	 * @param type Тип поддерживаемого устройства
	 * @return Идентификатор строкового ресурса соответствющий переданному типу поддерживаемого устройства
	 */
	public static int toStringRes(DeviceType type)
	{
		int resId;

		switch (type)
		{
		case Web:
			resId = R.string.video_poster_available_on_web;
			break;
		case Tablet:
			resId = R.string.video_poster_available_on_ipad;
			break;
		case Mobile:
			resId = R.string.video_poster_available_on_mobile;
			break;
		case STB:
			resId = R.string.video_poster_available_on_stb;
			break;
		default:
			resId = 0;
		}

		return resId;
	}

	/**
	 * Mobile has a label but no icon here, so it returns 0 like any unlisted type.
	 */
	public static int getIcon(DeviceType type)
	{
		int icon;

		switch (type)
		{
		case Web:
			icon = R.drawable.web;
			break;
		case Tablet:
			icon = R.drawable.ipad;
			break;
		case STB:
			icon = R.drawable.tv;
			break;
		default:
			icon = 0;
		}

		return icon;
	}
}
