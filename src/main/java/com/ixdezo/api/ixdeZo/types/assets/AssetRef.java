/*
 * Serializable pair of an asset id and type, built from an Asset or given directly, with a shared
 * Null that has an empty id and Unknown type.
 */
package com.ixdezo.api.ixdeZo.types.assets;

import com.ixdezo.api.ixdeZo.types.enums.AssetType;

import java.io.Serializable;

public class AssetRef implements Serializable {
  public static final AssetRef Null = new AssetRef("", AssetType.Unknown);
  private String mId;
  private AssetType mType;

  public AssetRef(Asset asset) {
    mId = asset.getId();
    mType = asset.getType();
  }

  public AssetRef(final String id, final AssetType type) {
    mId = id;
    mType = type;
  }

  public static AssetRef from(Object object) {
    // Anything that is not an AssetRef, null included, gives the shared Null.
    return (object instanceof AssetRef) ? (AssetRef) object : Null;
  }

  public boolean isValid() {
    // Validity depends only on the id; the type may still be Unknown.
    return mId.length() > 0;
  }

  public String getId() {
    return mId;
  }

  public AssetType getType() {
    return mType;
  }
}
