/*
 * Models a catalogue asset with descriptive fields and nested collections, and holds instances in
 * a shared pool keyed by id and built with SoftRef.factory. from reads assetId and assetType from
 * JSON and asks the pool for the matching subclass, falling back to the shared Null for a missing
 * id or unknown type. set overlays fields from a JSON object. updateDetails and fetch load a full
 * record from the assets endpoint, set it into the object and mark it as having details, while
 * updateSocial replaces the SocialInfo. The Null variant answers the callback methods with
 * Status.NullObject instead of sending requests.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.Crews;
import com.ixdezo.api.ixdeZo.types.Genres;
import com.ixdezo.api.ixdeZo.types.Images;
import com.ixdezo.api.ixdeZo.types.ParentalRating;
import com.ixdezo.api.ixdeZo.types.Promotion;
import com.ixdezo.api.ixdeZo.types.Ratings;
import com.ixdezo.api.ixdeZo.types.SocialInfo;
import com.ixdezo.api.ixdeZo.types.Streams;
import com.ixdezo.api.ixdeZo.types.enums.AssetType;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.pool.Identifiable;
import dev.matrix.pool.Pool;
import dev.matrix.pool.references.SoftRef;

public class Asset extends ApiObject implements Identifiable {
  public static final Asset Null = new Asset.NullAsset();

  /**
   * Its newObject picks the concrete subclass from the requested type; any type other than Movie,
   * TvShow or TvEpisode yields the shared Null rather than a new object.
   */
  public static final Pool<Asset, AssetType> pool = new Pool<Asset, AssetType>(SoftRef.factory) {
    @Override
    protected Asset newObject(String key, AssetType type) {
      switch (type) {
        case Movie:     return new Movie(key);
        case TvShow:    return new TvShow(key);
        case TvEpisode: return new TvEpisode(key);
        default:        return Asset.Null;
      }
    }
  };

  /**
   * Becomes true only after a successful updateDetails or fetch; set alone leaves it unchanged.
   */
  protected boolean mHasDetails = false;
  protected String mId = "", mName = "", mPlot = "";
  /**
   * Read as a plain int from releaseDate; stays 0 when the key never appears.
   */
  protected int mReleaseDate = 0;
  protected boolean mIsInWatchlist = false;
  protected Genres mGenres = new Genres();
  protected Images mImages = new Images();
  protected Streams mStreams = new Streams();
  protected Crews mDirectors = new Crews(), mActors = new Crews();
  protected Promotion mPromotion = new Promotion();
  protected SocialInfo mSocialInfo = new SocialInfo();
  protected Ratings mRatings = new Ratings();
  protected ParentalRating mParentalRating = new ParentalRating();

  protected Asset(final String id) {
    mId = id;
  }

  public static Asset from(JsonObjectReader object) {
    // A null default lets a missing assetId be told apart from a present one.
    String id = object.getString("assetId", null);
    AssetType assetType = ApiEnum.from(object.getString("assetType"), AssetType.Unknown);

    // A missing or empty id and an unrecognised type both yield the shared Null, so callers always
    // get a non-null Asset they can test with isValid.
    if (id == null || id.isEmpty() || assetType == AssetType.Unknown)
      return Null;

    // The type goes along so the pool's newObject can choose Movie, TvShow or TvEpisode when it
    // builds an entry.
    return pool.obtain(id, assetType);
  }

  public static Asset cast(Object object) {
    return (object instanceof Asset) ? (Asset) object : Null;
  }

  @Override
  public synchronized void set(JsonObjectReader object) {
    mName = object.getString("name", mName);
    mPlot = object.getString("plot", mPlot);
    mReleaseDate = object.getInt("releaseDate", mReleaseDate);
    mIsInWatchlist = object.getBoolean("onWatchList", mIsInWatchlist);

    mGenres.set(object.getArray("genres"));
    mImages.set(object.getArray("images"));
    // Streams are read from the media key.
    mStreams.set(object.getArray("media"));
    mDirectors.set(object.getArray("directors"));
    mActors.set(object.getArray("actors"));
    mPromotion.set(object.getObject("promotion"));
    mRatings.set(object.getArray("ratings"));
    mParentalRating.set(object.getObject("parentalRating"));
  }

  @Override
  public boolean isValid() {
    // Both an id and a name are required, so a pooled asset that has not yet received a name is
    // not valid.
    return mId.length() > 0 && mName.length() > 0;
  }

  @Override
  public int hashCode() {
    return mId.hashCode();
  }

  @Override
  public boolean equals(Object object) {
    // Like hashCode, equality compares only the id, so the runtime type is ignored.
    return (object instanceof Asset) && mId.equals(((Asset) object).mId);
  }

  public boolean hasDetails() {
    return mHasDetails;
  }

  @Override
  public String getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public Promotion getPromotion() {
    return mPromotion;
  }

  public String getPlot() {
    return mPlot;
  }

  public int getReleaseDate() {
    return mReleaseDate;
  }

  public boolean isInWatchlist() {
    return mIsInWatchlist;
  }

  public Genres getGenres() {
    return mGenres;
  }

  /**
   * Builds a new Crews on each call, directors first and then actors; adding to or removing from
   * it leaves the asset's own lists untouched.
   */
  public Crews getCombinedCrews() {
    Crews crews = new Crews();
    crews.addAll(mDirectors);
    crews.addAll(mActors);
    return crews;
  }

  public Crews getActors() {
    return mActors;
  }

  public Images getImages() {
    return mImages;
  }

  public Streams getStreams() {
    return mStreams;
  }

  public SocialInfo getSocialInfo() {
    return mSocialInfo;
  }

  public Ratings getRatings() {
    return mRatings;
  }

  public ParentalRating getParentalRating() {
    return mParentalRating;
  }

  public AssetType getType() {
    // The base class reports Unknown; subclasses override it, and updateDetails relies on the
    // override to choose its query key.
    return AssetType.Unknown;
  }

  public void updateSocial(final ApiCallback callback) {
    SocialInfo.get(this, new ApiCallbackT<SocialInfo>() {
      @Override
      public void on(ResultT<SocialInfo> result) {
        // Only a successful result replaces mSocialInfo; the callback receives the result either
        // way.
        if (result.success())
          mSocialInfo = result.object;

        callback.on(result);
      }
    });
  }

  public void updateDetails(final ApiCallback callback) {
    String type;
    // For Unknown the query key is an empty string.
    switch (this.getType()) {
      case Movie:     type = "movie"; break;
      case TvShow:    type = "tvs"; break;
      case TvEpisode: type = "tve"; break;
      default:        type = ""; break;
    }

    // For example, a Movie with id "m1" sends the query movie=m1 to the assets endpoint.
    Request request = new VMGetRequest(RequestType.AssetsGet, "assets")
        .query(type, mId);

    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        Result result = new Result(response);
        if (result.success()) {
          mHasDetails = true;
          // Only the first object in the returned data array is applied. The flag is set before
          // the fields are overlaid.
          Asset.this.set(response.dataAsJsonArray().getObject(0));
        }

        result.finish(callback);
      }
    });
  }

  /**
   * Static counterpart of updateDetails for a caller that has only an id and type; the type maps
   * to the same query keys.
   */
  public static void fetch(String id, AssetType type, final ApiCallbackT<Asset> callback) {
    String shortType;
    switch (type) {
      case Movie:     shortType = "movie"; break;
      case TvShow:    shortType = "tvs"; break;
      case TvEpisode: shortType = "tve"; break;
      default:        shortType = ""; break;
    }

    Request request = new VMGetRequest(RequestType.AssetsGet, "assets")
        .query(shortType, id);

    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        Asset asset = Null;
        Result result = new Result(response);
        if (result.success()) {
          JsonObjectReader object = response.dataAsJsonArray().getObject(0);
          // from picks the subclass from the reply's assetType, not from the type argument, and
          // returns Null when the reply lacks an id or a known type; set on Null does nothing.
          asset = Asset.from(object);
          asset.set(object);
          // The shared Null is never marked, so it reports no details.
          asset.mHasDetails = asset != Null;
        }

        // On a failed result asset is still Null, and that is what the callback receives with the
        // response.
        ResultT.finish(asset, response, callback);
      }
    });
  }

  /**
   * Placeholder with an empty id: set ignores input, and both network calls report
   * Status.NullObject through the callback without sending a request.
   */
  private static class NullAsset extends Asset {
    private NullAsset() {
      super("");
    }

    @Override
    public synchronized void set(JsonObjectReader object) {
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
