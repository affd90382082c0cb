/*
 * A concrete Asset subclass for movies that reports AssetType.Movie and otherwise inherits its
 * behaviour from Vod. Its Null is a placeholder with an empty id whose set ignores input. Its
 * callback methods, from both Vod and Asset, finish at once with Status.NullObject instead of
 * sending a request.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;
import com.ixdezo.api.ixdeZo.types.enums.LastLocationState;

import dev.matrix.networking.readers.JsonObjectReader;

public class Movie extends Vod {
  public static final Movie Null = new NullMovie();

  /**
   * Asset.pool's newObject calls this for the Movie type; being protected, outside this package
   * and its subclasses instances are obtained through the pool.
   */
  protected Movie(final String id) {
    super(id);
  }

  @Override
  public AssetType getType() {
    return AssetType.Movie;
  }

  /**
   * A distinct object from Asset.Null, so comparing against Asset.Null by identity does not detect
   * Movie.Null.
   */
  private static class NullMovie extends Movie {
    private NullMovie() {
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
