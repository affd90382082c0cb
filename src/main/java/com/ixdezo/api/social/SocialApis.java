/*
 * Registry of the Facebook, Twitter and Vkontakte providers, keyed by connection type. The linked
 * map keeps registration order for iteration and for getActive().
 */
package com.ixdezo.api.social;

import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialApis implements Iterable<SocialApi> {

  public static final SocialApis self = new SocialApis();
  /**
   * Keyed by each provider's own getType(), so a second provider with the same type would replace
   * the first.
   */
  private Map<SocialConnection, SocialApi> mApis = new LinkedHashMap<>();

  private SocialApis() {
    register(FacebookApi.self);
    register(TwitterApi.self);
    register(VkontakteApi.self);
  }

  /**
   * Returns null for a type with no registered provider.
   */
  public SocialApi get(SocialConnection type) {
    return mApis.get(type);
  }

  private void register(SocialApi api) {
    mApis.put(api.getType(), api);
  }

  /**
   * Builds a new list on each call and keeps only providers whose configuration marks them active;
   * it calls getInfo().isActive() on each, so every registered type needs a configuration entry.
   */
  public List<SocialApi> getActive() {
    List<SocialApi> apilist = new ArrayList<>();
    for (Map.Entry<SocialConnection, SocialApi> entry : mApis.entrySet()) {
      if (entry.getValue().getInfo().isActive()) {
        apilist.add(entry.getValue());
      }
    }
    return apilist;
  }

  @Override
  public Iterator<SocialApi> iterator() {
    return mApis.values().iterator();
  }
}
