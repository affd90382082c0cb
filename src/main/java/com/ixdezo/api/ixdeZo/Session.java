/*
 * Networking session for this API. It starts with the API timeout, then lets the replaceable
 * static config adjust it, both on construction and after being read back from a stream.
 */
package com.ixdezo.api.ixdeZo;

import java.io.IOException;
import java.io.ObjectInput;

import org.apache.http.cookie.Cookie;

public class Session extends dev.matrix.networking.Session {
  public static SessionConfig config = new SessionConfig() {
    @Override
    public void apply(Session session) {
    }
  };

  public Session() {
    setDefaultTimeout(IxdeZoApi.TIMEOUT);
    config.apply(this);
  }

  public String getJSessionId() {
    for (Cookie cookie : getCookies().getCookies()) {
      if (cookie.getName().equalsIgnoreCase("JSESSIONID")) return cookie.getValue();
    }
    return "";
  }

  @Override
  public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
    super.readExternal(input);
    // Applied after super.readExternal so the config's settings win over the restored state.
    config.apply(this);
  }

}
