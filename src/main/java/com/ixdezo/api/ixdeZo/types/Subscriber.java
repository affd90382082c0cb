/*
 * Holds one subscriber's ids, name and picture URL, filled from a JSON object by set or through
 * setters. Identity and equality rest only on the id. A shared Null instance, whose set and
 * setters do nothing, stands in where no subscriber exists, so its id stays empty and isValid
 * reports false.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;

import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.pool.Identifiable;

public class Subscriber extends ApiObject implements Identifiable {
  /**
   * Shared placeholder whose overridden mutators ignore their input, so its fields keep the
   * empty-string defaults.
   */
  public static final Subscriber Null = new Subscriber.NullSubscriber();
  /**
   * Every field starts as an empty string, so isValid, getName and hashCode work on a fresh object
   * before any data arrives.
   */
  protected String mId = "", mUserId = "", mFirstName = "", mLastName = "", mImageUrl = "";

  public Subscriber() {

  }

  @Override
  public void set(JsonObjectReader object) {
    // Alternative key spellings are accepted; a later key overrides an earlier one.
    mId = object.getString("id", mId);
    mId = object.getString("subscriberId", mId);
    mUserId = object.getString("uid", mUserId);
    mUserId = object.getString("userId", mUserId);
    mFirstName = object.getString("firstName", mFirstName);
    mLastName = object.getString("lastName", mLastName);
    mImageUrl = object.getString("profilePicUrl", mImageUrl);
    mImageUrl = object.getString("profilePicURL", mImageUrl);
  }

  @Override
  public boolean isValid() {
    // A subscriber counts as valid once it has an id; the user id and names play no part.
    return mId.length() > 0;
  }

  @Override
  public int hashCode() {
    return mId.hashCode();
  }

  @Override
  public boolean equals(Object object) {
    // Like hashCode, equality uses only mId, so two objects with the same id and different names
    // are equal, and any instance with an empty id equals Null.
    return (object instanceof Subscriber) && ((Subscriber) object).mId.equals(this.mId);
  }

  @Override
  public String toString() {
    // The space is always inserted, so first name "Ann" with no last name gives "Ann ".
    return mFirstName + " " + mLastName;
  }

  @Override
  public String getId() {
    return mId;
  }

  public void setId(final String id) {
    mId = id;
  }

  public String getUserId() {
    return mUserId;
  }

  public void setUserId(final String id) {
    mUserId = id;
  }

  public String getName() {
    return mFirstName + " " + mLastName;
  }

  public String getFirstName() {
    return mFirstName;
  }

  public void setFirstName(final String name) {
    mFirstName = name;
  }

  public String getLastName() {
    return mLastName;
  }

  public void setLastName(final String name) {
    mLastName = name;
  }

  public String getImageUrl() {
    return mImageUrl;
  }

  public void setImageUrl(final String url) {
    mImageUrl = url;
  }

  /**
   * Overrides set and every setter as a no-op so the shared Null cannot be changed through them.
   */
  private static class NullSubscriber extends Subscriber {
    @Override
    public void set(JsonObjectReader object) {
    }

    @Override
    public void setId(final String id) {
    }

    @Override
    public void setUserId(final String id) {
    }

    @Override
    public void setFirstName(final String name) {
    }

    @Override
    public void setLastName(final String name) {
    }

    @Override
    public void setImageUrl(final String url) {
    }
  }
}
