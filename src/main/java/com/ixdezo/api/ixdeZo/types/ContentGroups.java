/*
 * A list of ContentGroup with ContentGroup.Null as its empty value, plus a static fetch that loads
 * the groups of one content area from the API.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.ResultT;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallbackT;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.enums.ContentArea;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;

public class ContentGroups extends ApiArray<ContentGroup> {

    public static void fetch(ContentArea area, final ApiCallbackT<ContentGroups> callback) {
        // The path is contentareas/ followed by the area id, and the query always carries
        // includeRestricted=false.
        Request request = new VMGetRequest(RequestType.ContentGroupsGet, "contentareas/" + area.getId()).
                query("includeRestricted", false);

        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                // The JSON array in the response is parsed into ContentGroups and handed to the
                // callback.
                ResultT.finishArray(ContentGroups.class, response, callback);
            }
        });
    }

    @Override
    protected ContentGroup getNull() {
        return ContentGroup.Null;
    }

    @Override
    protected ContentGroup newObject(JsonObjectReader object) {
        return new ContentGroup();
    }

}
