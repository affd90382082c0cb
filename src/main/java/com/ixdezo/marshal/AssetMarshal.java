/*
 * Builds the one-line info text shown for a video asset. A dispatcher picks the Movie, TvShow or
 * TvEpisode formatter by asset type, and each formatter joins its fields into spannable text with
 * a separator image between them. Optional parts (genres, show name, parental rating, preferred
 * rating) are added together with their separator only when present, so a separator never leads or
 * trails the text. getDescription supplies the type label that the episode line shows.
 */
package com.ixdezo.marshal;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.Rating;
import com.ixdezo.api.ixdeZo.types.assets.Asset;
import com.ixdezo.api.ixdeZo.types.assets.Movie;
import com.ixdezo.api.ixdeZo.types.assets.TvEpisode;
import com.ixdezo.api.ixdeZo.types.assets.TvShow;
import com.ixdezo.utilities.SpannableStringBuilder;

public class AssetMarshal extends Marshal
{
	public static CharSequence formatInfo(Asset asset)
	{
		CharSequence info = "";

		// Any type other than these three leaves the result empty.
		switch (asset.getType())
		{
		case Movie:
			info = formatInfo((Movie)asset);
			break;
		case TvShow:
			info = formatInfo((TvShow)asset);
			break;
		case TvEpisode:
			info = formatInfo((TvEpisode)asset);
			break;
		}

		return info;
	}

	public static SpannableStringBuilder formatInfo(Movie movie)
	{
		// One drawable is loaded per call and shared by every separator span in the result. Its
		// bounds are set to its intrinsic size because an ImageSpan draws the drawable within its
		// bounds.
		Drawable separator = sContext.getResources().getDrawable(R.drawable.vod_h_separator);
		separator.setBounds(0, 0, separator.getIntrinsicWidth(), separator.getIntrinsicHeight());

		SpannableStringBuilder info = new SpannableStringBuilder();


		// Takes at most the first two genres, joined by a comma and a space. An empty result skips
		// both the genres and their separator.
		String genres = GenresMarshal.toString(", ", movie.getGenres(), 2);
		if (genres.length() > 0)
		{
			info.append(genres);
			// Each separator is a single space covered by a baseline-aligned ImageSpan, so the
			// image is drawn in place of the space.
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
		}

		// Duration is divided by 60 with integer division and floored at 1. For example, 5400
		// gives 90, and 45 gives 0, which is shown as 1.
		info.append(Integer.valueOf(Math.max(1, movie.getDuration() / 60))).append(" ").append(sContext.getString(R.string.vod_view_minutes));
		info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
		info.append(Integer.toString(movie.getReleaseDate()));

		// The parental rating and its leading separator are added only when the rating is valid.
		// The rating object itself is appended.
		if (movie.getParentalRating().isValid())
		{
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
			info.append(movie.getParentalRating());
		}

		// Shown as the formatted value, a space and the provider name, and only when a preferred
		// rating is returned.
		Rating rating = RatingMarshal.getPreferred(movie.getRatings());
		if (rating != null)
		{
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
			info.append(RatingMarshal.formatValue(rating)).append(" ").append(RatingMarshal.toString(rating.getProvider()));
		}

		return info;
	}

	public static SpannableStringBuilder formatInfo(TvShow tvShow)
	{
		Drawable separator = sContext.getResources().getDrawable(R.drawable.vod_h_separator);
		separator.setBounds(0, 0, separator.getIntrinsicWidth(), separator.getIntrinsicHeight());

		SpannableStringBuilder info = new SpannableStringBuilder();


		// Uses the same genre rule as movies. A series line has no duration part.
		String genres = GenresMarshal.toString(", ", tvShow.getGenres(), 2);
		if (genres.length() > 0)
		{
			info.append(genres);
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
		}

		info.append(Integer.toString(tvShow.getReleaseDate()));

		if (tvShow.getParentalRating().isValid())
		{
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
			info.append(tvShow.getParentalRating());
		}

		Rating rating = RatingMarshal.getPreferred(tvShow.getRatings());
		if (rating != null)
		{
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
			info.append(RatingMarshal.formatValue(rating)).append(" ").append(RatingMarshal.toString(rating.getProvider()));
		}

		return info;
	}

	public static SpannableStringBuilder formatInfo(TvEpisode episode)
	{
		Drawable separator = sContext.getResources().getDrawable(R.drawable.vod_h_separator);
		separator.setBounds(0, 0, separator.getIntrinsicWidth(), separator.getIntrinsicHeight());

		SpannableStringBuilder info = new SpannableStringBuilder();


		// The show name and its separator are skipped when the name is empty.
		String name = episode.getTvShowName();
		if (name.length() > 0)
		{
			info.append(name);
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
		}

		// Adds the type label from getDescription, which for an episode carries the season and
		// episode numbers.
		info.append(getDescription(episode));
		info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
		// Uses the same duration rule as movies, built here as a plain string.
		info.append(Math.max(1, episode.getDuration() / 60) + " " + sContext.getString(R.string.vod_view_minutes));
		info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
		info.append(Integer.toString(episode.getReleaseDate()));

		if (episode.getParentalRating().isValid())
		{
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
			info.append(episode.getParentalRating());
		}

		Rating rating = RatingMarshal.getPreferred(episode.getRatings());
		if (rating != null)
		{
			info.append(" ", Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ImageSpan(separator, DynamicDrawableSpan.ALIGN_BASELINE));
			info.append(RatingMarshal.formatValue(rating)).append(" ").append(RatingMarshal.toString(rating.getProvider()));
		}

		return info;
	}

	public static String getDescription(Asset asset)
	{
		String description = "";

		switch (asset.getType())
		{
		case Movie:
			description = sContext.getString(R.string.asset_movie);
			break;
		case TvShow:
			description = sContext.getString(R.string.asset_tv_series);
			break;
		case TvEpisode:
			// Converts the asset to an episode to read its season and episode numbers, which fill
			// the format arguments of the label resource.
			TvEpisode episode = TvEpisode.from(asset);
			description = sContext.getString(R.string.asset_tv_episode, episode.getSeasonNumber(), episode.getEpisodeNumber());
			break;
		}

		return description;
	}
}
