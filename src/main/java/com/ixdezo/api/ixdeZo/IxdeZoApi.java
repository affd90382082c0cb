/*
 * Entry point for the ixdeZo API. It holds the request timeout read from resources and maps
 * requests to their RequestType. It also resolves a named server by fetching its client settings
 * and saving them in Preferences before handing the response to the caller.
 */
package com.ixdezo.api.ixdeZo;

import com.ixdezo.api.R;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.requests.VMRequest;
import com.ixdezo.api.ixdeZo.types.ServerInfo;

import dev.matrix.App;
import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.requests.GetRequest;

public class IxdeZoApi {
  public static final int TIMEOUT = App.self().getResources().getInteger(R.integer.api_ixdezo_timeout);
  public static final IxdeZoApi self = new IxdeZoApi();

  private IxdeZoApi() {
  }

  public static RequestType getRequestType(Request request) {
    // Any request that is not a VMRequest, null included, maps to RequestType.Unknown.
    return request instanceof VMRequest ? ((VMRequest) request).type() : RequestType.Unknown;
  }

  public void resolveServer(String name, final ApiCallback callback) {
    String url = App.self().getString(R.string.api_ixdezo_resolutionServer) + "client_settings/" + name;
    Request request = new GetRequest(url);
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        final ServerInfo info = new ServerInfo();
        info.set(response.dataAsJsonObject());
        // Invalid settings are not stored, yet the callback still runs; Result.finish decides what
        // the caller sees.
        if (info.isValid()) Preferences.self.setServerInfo(info);
        Result.finish(response, callback);
      }
    });
  }

}
