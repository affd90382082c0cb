/*
 * Turns a JSON array into a list of subscribers and fetches the current user's friends from
 * social/friends. getNull and newObject give the base array its placeholder and element factory.
 * When the friends request completes, ResultT.finishArray receives the response and the callback.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;

public class Subscribers extends ApiArray<Subscriber> {
  @Override
  protected Subscriber getNull() {
    return Subscriber.Null;
  }

  @Override
  protected Subscriber newObject(JsonObjectReader object) {
    // The JSON object is not read here; each element starts as a blank Subscriber.
    return new Subscriber();
  }

  public static void friends(final ApiCallbackT<Subscribers> callback) {
    Request request = new VMGetRequest(RequestType.Friends, "social/friends");
    request.send(new NetworkCallback() {
      @Override
      public void onRequestComplete(Response response) {
        ResultT.finishArray(Subscribers.class, response, callback);
      }
    });
  }
}
