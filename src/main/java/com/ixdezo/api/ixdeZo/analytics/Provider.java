/*
 * Receiver of analytics events: API calls with their time and outcome, clicks, dialogs and views.
 */
package com.ixdezo.api.ixdeZo.analytics;

import dev.matrix.networking.Request;

public interface Provider {

  void addApi(Request request, long time, boolean success);

  void addClick(Trackable trackable, ClickEvent event);

  void addDialog(Trackable trackable);

  void addView(Trackable trackable);

}
