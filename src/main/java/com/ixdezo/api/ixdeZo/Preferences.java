/*
 * Keeps the API's persistent settings in one private preferences file: the server address and
 * service provider id under resource-defined keys, plus the configuration string and last e-mail
 * under fixed keys. getServerInfo reads the pair back, filling and writing defaults when either is
 * missing. setServerInfo, called after server resolution, stores a valid pair or removes both
 * keys. A change listener registered in the constructor drops the held ServerInfo whenever either
 * key changes, and every write uses commit, so it is on disk when the call returns.
 */
package com.ixdezo.api.ixdeZo;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdezo.api.R;
import com.ixdezo.api.ixdeZo.types.ServerInfo;

import dev.matrix.App;

/**
 * Process-wide store for the server address, service provider id, cached configuration and last
 * email, in the "api.ixdezo" preferences file.
 */
public class Preferences implements SharedPreferences.OnSharedPreferenceChangeListener {
  public static final Preferences self = new Preferences();
  public static final String NAME = "api.ixdezo";

  private SharedPreferences mSharedPreferences;
  private String mServerKey, mServiceProviderIdKey;
  private ServerInfo mServerInfo;

  private Preferences() {
    final Context context = App.self();
    mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    mServerKey = context.getString(R.string.api_ixdezo_server_key);
    mServiceProviderIdKey = context.getString(R.string.api_ixdezo_serviceProviderId_key);
  }

  /**
   * Removes only the server pair; the configuration and last e-mail stay.
   */
  public void clearAll() {
    mSharedPreferences.edit()
                      .remove(mServerKey)
                      .remove(mServiceProviderIdKey)
                      .commit();
  }

  public ServerInfo getServerInfo() {
    return getServerInfo(false);
  }

  public ServerInfo getServerInfo(boolean direct) {
    if (mServerInfo != null) return mServerInfo;

    String server = mSharedPreferences.getString(mServerKey, null);
    String serviceProviderId  = mSharedPreferences.getString(mServiceProviderIdKey, null);
    boolean needWrite = false;

    // Both values must be stored; if either is missing, both are replaced, so a saved server
    // without a provider id is discarded too.
    if (server == null || serviceProviderId == null) {
      // direct asks for empty values instead of the resource defaults; setServerInfo then keeps or
      // removes the keys according to isValid.
      if (direct) {
        server = "";
        serviceProviderId = "";
      } else {
        final Context context = App.self();
        server = context.getString(R.string.api_ixdezo_server_default);
        serviceProviderId = context.getString(R.string.api_ixdezo_serviceProviderId_default);
      }
      needWrite = true;
    }

    final ServerInfo info = new ServerInfo();
    info.setServer(server);
    info.setServiceProviderId(serviceProviderId);
    if (needWrite) setServerInfo(info);

    return info;
  }

  void setServerInfo(ServerInfo info) {
    // An invalid pair clears both keys rather than leaving a half-written pair.
    if (info.isValid()) {
      mSharedPreferences.edit()
                        .putString(mServerKey, info.getServer())
                        .putString(mServiceProviderIdKey, info.getServiceProviderId())
                        .commit();
    } else {
      mSharedPreferences.edit()
                        .remove(mServerKey)
                        .remove(mServiceProviderIdKey)
                        .commit();
    }
  }

  public String getConfiguration() {
    return mSharedPreferences.getString("configuration", null);
  }

  public void setConfiguration(String config) {
    mSharedPreferences.edit().putString("configuration", config).commit();
  }

  public String getLastEmail() {
    return mSharedPreferences.getString("lastEmail", "");
  }

  void setLastEmail(String email) {
    mSharedPreferences.edit().putString("lastEmail", email).commit();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals(mServerKey) || key.equals(mServiceProviderIdKey)) mServerInfo = null;
  }

}
