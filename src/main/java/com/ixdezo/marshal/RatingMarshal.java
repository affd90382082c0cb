package com.ixdezo.marshal;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Configuration;
import com.ixdezo.api.ixdeZo.types.Rating;
import com.ixdezo.api.ixdeZo.types.Ratings;
import com.ixdezo.api.ixdeZo.types.enums.RatingProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class RatingMarshal extends Marshal
{
	private final static DecimalFormat FORMAT;

	static
	{
		// The decimal point is fixed to '.' whatever the locale. "0.0" always shows one decimal: 7
		// gives "7.0", 8.46 gives "8.5".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();

		symbols.setDecimalSeparator('.');

		FORMAT = new DecimalFormat("0.0", symbols);
	}

	/**
	 * Выбирает оценку провайдера по умолчанию, а если она не действительна, то не известную
	 *
	 * @param ratings оценки
	 * @return предпочитаемая оценка
	 */
	public static Rating getPreferred(Ratings ratings)
	{
		Rating preferred = null;

		RatingProvider default_ = Configuration.self.getDefaultRatingProvider();

		// Falls back to the Unknown provider's rating when the default one is invalid. That
		// fallback is returned even if it is invalid too.
		preferred = ratings.get(default_);
		if (!preferred.isValid())
			preferred = ratings.get(RatingProvider.Unknown);

		return preferred;
	}

	/**
	 * Форматирует значение рейтинга для отображения на экране
	 *
	 * @param rating рейтинг
	 * @return форматированное значение рейтинга
	 */
	public static String formatValue(Rating rating)
	{
		// Invalid ratings are shown as "0.0" instead of being formatted.
		return rating.isValid() ? FORMAT.format(rating.getValue()) : "0.0";
	}

	/**
	 * Возвращает отображаемое на экране имя переданного провайдера рейтингов
	 *
	 * @param provider провайдер рейтингов
	 * @return имя провайдера рейтингов
	 */
	public static String toString(RatingProvider provider)
	{
		String string;

		switch (provider)
		{
			case IMDB:
				string = sContext.getString(R.string.ratingProvider_imdb);
				break;
			case Kinopoisk:
				string = sContext.getString(R.string.ratingProvider_kinopoisk);
				break;
			// Providers other than the two listed have no display name.
			default:
				string = "";
		}

		return string;
	}
}
