/*
 * Object passed to analytics providers for clicks, dialogs and views.
 */
package com.ixdezo.api.ixdeZo.analytics;

public interface Trackable {
  String getTrackingInfo();
}
