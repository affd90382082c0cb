/*
 * Hook that Session applies to each new or deserialized session.
 */
package com.ixdezo.api.ixdeZo;

public interface SessionConfig {
  void apply(Session session);
}
