/*
 * Keeps the set of user profiles and which one is active. Each profile is persisted in a private
 * preferences file as Base64 of its Java serialization under a "profile_" key, and the active id
 * under "active". The singleton loads everything at creation, and setActive, remove and clear
 * change memory and storage together in synchronized methods. setActive caps the stored profiles
 * at ten, and after each change the registered callbacks are told the active profile through the
 * App handler.
 */
package com.ixdezo.api.ixdeZo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.ixdezo.api.ixdeZo.types.Profile;

import dev.matrix.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileManager {
  public interface Callback {
    void onProfileChanged(Profile profile);
  }

  private static final String TAG = ProfileManager.class.getSimpleName();
  private static final SharedPreferences sPreferences = App.self().getSharedPreferences("api.ixdezo.profiles", Context.MODE_PRIVATE);
  private static final int MAX_PROFILES = 10;

  /**
   * self must stay below sPreferences: static fields initialize in source order, and the
   * constructor's load reads sPreferences.
   */
  public static final ProfileManager self = new ProfileManager();

  private Profile mActiveProfile = Profile.Null;
  private Map<String, Profile> mProfiles = new HashMap<>();
  /**
   * Copy-on-write, so a callback may add or remove callbacks while they are being called.
   */
  private List<Callback> mCallbacks = new CopyOnWriteArrayList<>();

  private ProfileManager() {
    load();
  }

  /**
   * Returns the live map view, not a copy, and is not synchronized.
   */
  public Collection<Profile> getProfiles() {
    return mProfiles.values();
  }

  public Profile getActive() {
    return mActiveProfile;
  }

  /**
   * A logged-in profile is stored, replacing an entry with the same id, and its e-mail is kept for
   * the sign-in prefill. The active id is stored only while the profile is logged in.
   */
  public synchronized void setActive(Profile profile) {
    SharedPreferences.Editor editor = sPreferences.edit();
    if (profile.isLoggedIn()) {
      mProfiles.put(profile.getId(), profile);
      Preferences.self.setLastEmail(profile.getUserId());
      editor.putString("profile_" + profile.getId(), pack(profile));
    }
    if (mActiveProfile != profile) mActiveProfile = profile;
    // A profile that is not logged in can still become active, but nothing is stored for it and
    // the active key is removed, so load will not restore it.
    if (mActiveProfile.isLoggedIn()) editor.putString("active", profile.getId());
    else editor.remove("active");
    trim(editor).commit();
    dumpProfiles();
    triggerCallback();
  }

  public synchronized void remove(Profile profile) {
    if (profile.isValid()) {
      mProfiles.remove(profile.getId());
      // Comparison is by reference; when the active profile goes, the first entry in HashMap order
      // takes over, or Profile.Null if none remain.
      if (mActiveProfile == profile) {
        Iterator<Profile> iterator = mProfiles.values().iterator();
        mActiveProfile = iterator.hasNext() ? iterator.next() : Profile.Null;
      }
      SharedPreferences.Editor editor = sPreferences.edit().remove("profile_" + profile.getId());
      if (mActiveProfile.isValid()) {
        editor.putString("active", mActiveProfile.getId());
      } else {
        editor.remove("active");
      }
      editor.commit();
      triggerCallback();
    }
  }

  private synchronized void load() {
    mProfiles.clear();
    Set<String> keys = sPreferences.getAll().keySet();
    for (String key : keys) {
      if (key.startsWith("profile_")) {
        // Profiles that fail to decode come back null and are skipped; entries are keyed by the
        // decoded profile's id, not the key's suffix.
        Profile profile = unpack(sPreferences.getString(key, ""));
        if (profile != null) mProfiles.put(profile.getId(), profile);
      }
    }
    // An unknown or missing active id makes get return null, which Profile.cast receives.
    mActiveProfile = Profile.cast(mProfiles.get(sPreferences.getString("active", "")));
    dumpProfiles();
    // During construction no callback is registered yet, so this returns at once.
    triggerCallback();
  }

  private synchronized void save() {
    // Clears the whole file first so ids no longer in the map leave no stale entries.
    SharedPreferences.Editor editor = sPreferences.edit().clear();
    if (mActiveProfile.getType() == Profile.Type.LoggedIn) {
      editor.putString("active", mActiveProfile.getId());
    } else {
      editor.remove("active");
    }
    for (Profile profile : mProfiles.values()) {
      editor.putString("profile_" + profile.getId(), pack(profile));
    }
    editor.commit();
    dumpProfiles();
  }

  private SharedPreferences.Editor trim(SharedPreferences.Editor editor) {
    Iterator<Profile> iterator = mProfiles.values().iterator();
    // Evicts in HashMap iteration order, not by age, and never the active profile: with eleven
    // profiles where the first visited is active, that one is skipped and the second is removed,
    // leaving ten.
    while (mProfiles.size() > MAX_PROFILES && iterator.hasNext()) {
      Profile profile = iterator.next();
      if (profile == mActiveProfile) continue;
      editor.remove("profile_" + profile.getId());
      iterator.remove();
    }
    return editor;
  }

  private void dumpProfiles() {
    StringBuilder log = mProfiles.size() > 0
                        ? new StringBuilder("Registered profiles:")
                        : new StringBuilder("No registered profiles!!!");
    int index = 0;
    for (Profile profile : mProfiles.values()) {
      log.append("\n").append(++index).append(". ").append(profile.getId())
         .append(" => ").append(profile.getName());
    }
    if (mActiveProfile.isValid()) log.append("\nActive profile: ").append(mActiveProfile.getId())
                                     .append(" => ").append(mActiveProfile.getName());
    Log.d(TAG, log.toString());
  }

  public synchronized void clear() {
    mActiveProfile = Profile.Null;
    mProfiles.clear();
    save();
  }

  private String pack(Profile profile) {
    String result = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(profile);
      oos.flush();
      // Any serialization failure is swallowed and yields null.
      result = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    } catch (Exception ignored) {
    }
    return result;
  }

  private Profile unpack(String data) {
    Profile result = null;
    try {
      byte[] bytes = Base64.decode(data, Base64.DEFAULT);
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      ObjectInputStream ois = new ObjectInputStream(bis);
      // Returns null on any failure, including a stored object that no longer deserializes as a
      // Profile.
      result = (Profile) ois.readObject();
    } catch (Exception ignored) {
    }
    return result;
  }

  public void addCallback(Callback callback) {
    mCallbacks.add(callback);
    // The new callback is told the current active profile at once, on the caller's thread, not
    // through the handler.
    callback.onProfileChanged(mActiveProfile);
  }

  public void removeCallback(Callback callback) {
    mCallbacks.remove(callback);
  }

  public void triggerCallback() {
    if (mCallbacks.size() == 0) return;
    // Listeners see mActiveProfile as it is when the posted task runs, so several quick changes
    // may all report the latest profile.
    App.self().handler().post(new Runnable() {
      @Override
      public void run() {
        for (Callback callback : mCallbacks) {
          callback.onProfileChanged(mActiveProfile);
        }
      }
    });
  }

}
