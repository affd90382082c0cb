/*
 * Read view over a JSONArray that tolerates missing data. Unparsable text or a null array yields
 * the shared Null reader, whose length is 0 and whose getters return their defaults. Each indexed
 * getter checks the index first, so an out-of-range read also falls back to the default instead of
 * throwing. Object elements come back wrapped as JsonObjectReader.
 */
package dev.matrix.networking.readers;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayReader {

    public static final JsonArrayReader Null = new JsonArrayReader(null);

    private JSONArray mJson;

    /**
     * Private so instances come only from the from methods, which map null to Null.
     */
    private JsonArrayReader(JSONArray json) {
        mJson = json;
    }

    public static JsonArrayReader from(String data) {
        try {
            // Any parse exception is swallowed, so bad text is indistinguishable from an empty
            // array.
            return from(new JSONArray(data));
        } catch (Exception ex) {
            return Null;
        }
    }

    public static JsonArrayReader from(JSONArray json) {
        return json != null ? new JsonArrayReader(json) : Null;
    }

    public int length() {
        return mJson != null ? mJson.length() : 0;
    }

    public String getString(int index) {
        return getString(index, "");
    }

    public String getString(int index, String defaultValue) {
        return validate(index) ? mJson.optString(index, defaultValue) : defaultValue;
    }

    public JsonObjectReader getObject(int index) {
        return getObject(index, JsonObjectReader.Null);
    }

    /**
     * A non-object element, such as a string at index 2, leaves defaultValue in place.
     */
    public JsonObjectReader getObject(int index, JsonObjectReader defaultValue) {
        if (validate(index)) {
            JSONObject json = mJson.optJSONObject(index);
            if (json != null) {
                defaultValue = JsonObjectReader.from(json);
            }
        }
        return defaultValue;
    }

    private boolean validate(int index) {
        // For example, with length 3 only indices 0 to 2 pass.
        return mJson != null && index >= 0 && index < mJson.length();
    }

    @Override
    public String toString() {
        return mJson != null ? mJson.toString() : "[]";
    }

}
