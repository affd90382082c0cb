/*
 * A list of assets parsed from JSON through Asset.from, plus static requests to gallery, search,
 * promotion, recent, related and watchlist endpoints. Each request method builds a GET request,
 * sends it, and on completion passes the response to ResultT.finishArray, which produces an Assets
 * for the callback; predictiveSearch instead collects name strings itself. The from helpers
 * rebuild asset lists from ids using only objects already held in Asset.pool.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.base.Matcher;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.ContentGroup;
import com.ixdezo.api.ixdeZo.types.Crew;
import com.ixdezo.api.ixdeZo.types.enums.ContentArea;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class Assets extends ApiArray<Asset> {
  /**
   * Matches by runtime class, so the TvEpisode.Null placeholder also matches.
   */
  public static final Matcher<Asset> TvEpisodeMatcher = new Matcher<Asset>() {
    @Override
    public boolean matches(Asset object) {
      return object instanceof TvEpisode;
    }
  };

  public static List<Asset> from(List<String> ids) {
    return from(ids, null);
  }

  /**
   * All or nothing: if any id is not in the pool, the caller's list comes back unchanged, even
   * when earlier ids were found. For example, ids [a, b] with only a pooled returns list, which is
   * null through the one-argument overload.
   */
  public static List<Asset> from(List<String> ids, List<Asset> list) {
    // A null ids list also returns list as given, while an empty ids list gives an empty Assets.
    if (ids != null) {
      Assets assets = new Assets();
      for (String id : ids) {
        Asset asset = Asset.pool.get(id);
        if (asset != null)
          assets.add(asset);
        else
          return list;
      }

      list = assets;
    }

    return list;
  }

  @Override
  protected Asset getNull() {
    return Asset.Null;
  }

  @Override
  protected Asset newObject(JsonObjectReader object) {
    // Elements without an id or with an unknown type become Asset.Null.
    return Asset.from(object);
  }

  /**
   * Paging is zero-based: page 2 with pageSize 20 sends limit=20 and offset=40.
   */
  public static void fetch(ContentGroup contentGroup, int page, int pageSize, final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.AssetsByContentGroup, "gallery/contentgroups/" + contentGroup.getId())
        .query("limit", pageSize)
        .query("offset", page * pageSize);
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  /**
   * Overloaded on the category type: a ContentArea uses the contentareas path, and a ContentGroup
   * uses the gallery path below.
   */
  public static void promotions(ContentArea category, final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.PromotionsByContentArea, "contentareas/" + category.getId() + "/promotions");
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  public static void promotions(ContentGroup category, final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.PromotionsByContentGroup, "gallery/contentgroups/" + category.getId() + "/promotions");
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  public static void search(String query, final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.AssetsByQuery, "gallery/search").query("q", query);
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  public static void predictiveSearch(String query, int limit, final ApiCallbackT<List<String>> callback) {
    Request request = new VMGetRequest(RequestType.AssetsByPrediction, "search/predictive").query("q", query).query("limit", limit);
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        // Each element's name key is collected in array order, and the resulting list goes to
        // ResultT.finish with the response.
        List<String> result = new ArrayList<String>();

        JsonArrayReader array = response.dataAsJsonArray();
        for (int i = 0; i < array.length(); i++)
          result.add(array.getObject(i).getString("name"));

        ResultT.finish(result, response, callback);
      }
    });
  }

  public static void lastViewed(final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.LastViewedAssets, "gallery/recent");
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  public static void related(Vod vod, int limit, final ApiCallbackT<Assets> callback) {
    Request request;
    // An episode is related through its show's id on the series path; any other Vod uses its own
    // id on the vods path.
    if (vod instanceof TvEpisode) {
      TvEpisode episode = (TvEpisode) vod;
      request = new VMGetRequest(RequestType.RelatedAssetsByEpisode, "gallery/related/series/" + episode.getTvShowId());
    } else
      request = new VMGetRequest(RequestType.RelatedAssetsByVod, "gallery/related/vods/" + vod.getId());

    // limit is added after the branch, so both kinds of request carry it.
    request.query("limit", limit).send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  /**
   * The same zero-based paging as fetch applies: page 0 sends offset 0 and page 3 with pageSize 10
   * sends offset 30.
   */
  public static void related(Crew crew, int page, int pageSize, final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.RelatedAssetsByCrew, "gallery/related/crew/" + crew.getId())
        .query("limit", pageSize)
        .query("offset", page * pageSize);
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }

  public static void watchlist(final ApiCallbackT<Assets> callback) {
    Request request = new VMGetRequest(RequestType.AssetsByWatchlist, "gallery/watchlist");
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Assets.class, response, callback);
      }
    });
  }
}
