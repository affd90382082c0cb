/*
 * Fetches ads in two steps. The provider URL read from JSON is requested first. Its raw body is
 * then posted as XML to the API endpoint ads/provider/response, and the JSON answer is parsed into
 * Ads for the callback. With no URL the call is handed to Null, which finishes at once with status
 * NullObject and an empty Ads.
 */
package com.ixdezo.api.ixdeZo.types;

import android.text.TextUtils;

import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMPostRequest;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.body.StringBody;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.networking.requests.GetRequest;

public class AdProvider extends ApiObject {

    public static final AdProvider Null = new NullAdProvider();

    private String mUrl = "";

    @Override
    public void set(JsonObjectReader object) {
        mUrl = object.getString("adProviderUrl", mUrl);
    }

    @Override
    public boolean isValid() {
        return mUrl.length() > 0;
    }

    public void fetch(final ApiCallbackT<Ads> callback) {
        if (TextUtils.isEmpty(mUrl)) {
            // An empty URL delegates to Null, so the caller still gets a completion.
            Null.fetch(callback);
        } else {
            // A plain request: the provider is a third party, so it gets none of the API session.
            Request request = new GetRequest(mUrl);
            request.send(new NetworkCallback() {
                @Override
                public void onRequestComplete(Response response) {
                    // The provider's body is forwarded without checking whether the first request
                    // succeeded.
                    Request request = new VMPostRequest(RequestType.VodAd, "ads/provider/response")
                        .body(new StringBody(response.dataAsString()).contentType("application/xml"));

                    request.send(new NetworkCallback() {
                        @Override
                        public void onRequestComplete(Response response) {
                            // Parses the API's JSON array into Ads and completes the caller's
                            // callback.
                            ResultT.finishArray(Ads.class, response, callback);
                        }
                    });
                }
            });
        }
    }

    private static class NullAdProvider extends AdProvider {

        @Override
        public void set(JsonObjectReader object) {}

        @Override
        public void fetch(final ApiCallbackT<Ads> callback) {
            // Finishes with NullObject status and an empty Ads instead of leaving the callback
            // uncalled.
            Status.NullObject.finish(new Ads(), callback);
        }

    }

}
