/*
 * A JSONObject that can be sent as is: callers fill it like any object, and getEntity serializes
 * its contents at call time as UTF-8 JSON.
 */
package dev.matrix.networking.body;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class JsonObjectBody extends JSONObject implements Body {

    @Override
    public HttpEntity getEntity() throws Exception {
        String data = toString();
        StringEntity entity = new StringEntity(data, "UTF-8");
        entity.setContentType(ContentType.Json.getValue());
        return entity;
    }
}
