/*
 * An Asset subclass for a TV episode that adds the show's id and name and the season and episode
 * numbers to what Vod reads. set chains to the parent reader and then reads the series keys;
 * hasDetails also requires a show name. The static fetch loads one season of a show in a single
 * page and sorts it by episode number before handing the list to the callback. Its Null ignores
 * input and answers every network call with Status.NullObject.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.ApiType;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.Collections;
import java.util.Comparator;

public class TvEpisode extends Vod {
  public static final TvEpisode Null = new NullTvEpisode();
  /**
   * With these empty defaults, an episode set without series data has no show name and so reports
   * no details.
   */
  protected String mTvShowId = "", mTvShowName = "";
  protected int mSeasonNumber = 0, mEpisodeNumber = 0;
  /**
   * Page size for the single request in fetch, which always starts at offset 0.
   */
  private static final int MAX_PAGE_SIZE = 100;

  protected TvEpisode(final String id) {
    super(id);
  }

  public static TvEpisode cast(Object object) {
    // Anything that is not an episode, null included, becomes the shared Null, whose episode
    // number is 0.
    return (object instanceof TvEpisode) ? (TvEpisode) object: Null;
  }

  @Override
  public synchronized void set(JsonObjectReader object) {
    // Parent fields are read first; the series keys then overlay them, with the current values as
    // defaults.
    super.set(object);

    mTvShowId = object.getString("seriesId", mTvShowId);
    mTvShowName = object.getString("seriesName", mTvShowName);
    mSeasonNumber = object.getInt("seasonNumber", mSeasonNumber);
    mEpisodeNumber = object.getInt("episodeNumber", mEpisodeNumber);
  }

  public static TvEpisode from(ApiType object) {
    // Same check as cast, taking an ApiType.
    return (object instanceof TvEpisode) ? (TvEpisode) object: Null;
  }

  @Override
  public boolean hasDetails() {
    // Needs both a completed detail load and a non-empty show name; for example, details loaded
    // without seriesName still report false.
    return super.hasDetails() && (mTvShowName.length() > 0);
  }

  @Override
  public AssetType getType() {
    return AssetType.TvEpisode;
  }

  public String getTvShowId() {
    return mTvShowId;
  }

  public String getTvShowName() {
    return mTvShowName;
  }

  public int getSeasonNumber() {
    return mSeasonNumber;
  }

  public int getEpisodeNumber() {
    return mEpisodeNumber;
  }

  public static void fetch(TvShow tvShow, TvSeason tvSeason, final ApiCallbackT<Assets> callback) {
    // The season is selected by its number through the seasonNumber query.
    Request request = new VMGetRequest(RequestType.AssetsByTvShow, "gallery/tvgroup/" + tvShow.getId())
        .query("seasonNumber", tvSeason.getNumber())
        .query("limit", MAX_PAGE_SIZE)
        .query("offset", 0);

    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        // The list is built here instead of through finishArray so it can be sorted before
        // delivery.
        Assets assets = new Assets();
        assets.set(response.dataAsJsonArray());
        Collections.sort(assets, new Comparator<Asset>() {
          @Override
          public int compare(Asset lhs, Asset rhs) {
            // Sorts ascending by episode number. A non-episode element is cast to Null and sorts
            // as episode 0, so episodes 3 and 1 plus a movie end up as movie, 1, 3.
            return TvEpisode.cast(lhs).getEpisodeNumber() - TvEpisode.cast(rhs).getEpisodeNumber();
          }
        });

        ResultT.finish(assets, response, callback);
      }
    });
  }

  /**
   * Placeholder with an empty id; because set is overridden, the series fields keep their empty
   * defaults.
   */
  private static class NullTvEpisode extends TvEpisode {
    private NullTvEpisode() {
      super("");
    }

    @Override
    public synchronized void set(JsonObjectReader object) {
    }

    @Override
    public void updateSocialTimeLine(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void updateVideoLink(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void updateLastLocation(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void setLastLocation(long location, LastLocationState state, ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void addToLastViewed(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void toggleWatchlist(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void addToWatchlist(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void removeFromWatchlist(ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void updateSocial(final ApiCallback callback) {
      Status.NullObject.finish(callback);
    }

    @Override
    public void updateDetails(final ApiCallback callback) {
      Status.NullObject.finish(callback);
    }
  }
}
