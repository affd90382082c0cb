/*
 * Read view over a JSONObject that tolerates missing data, working with JsonArrayReader. A parse
 * failure or a null object gives the shared Null reader, and the getters return the supplied
 * default when the reader is empty, the key is missing or the value has the wrong type. Nested
 * objects and arrays come back wrapped in readers, so a chain such as
 * getObject(a).getArray(b).getString(0) ends in a default rather than an exception. Iterating
 * walks the object's keys.
 */
package dev.matrix.networking.readers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObjectReader implements Iterable {

    /**
     * Shared empty reader returned for null or unparsable input; its mJson is null, so each getter
     * takes its default branch.
     */
    public static final JsonObjectReader Null = new JsonObjectReader(null);

    private JSONObject mJson;

    private JsonObjectReader(JSONObject json) {
        mJson = json;
    }

    public static JsonObjectReader from(String data) {
        // Any parse exception is swallowed, so bad text is indistinguishable from an empty object.
        try {
            return from(new JSONObject(data));
        } catch (Exception ex) {
            return Null;
        }
    }

    public static JsonObjectReader from(JSONObject json) {
        return json != null ? new JsonObjectReader(json) : Null;
    }

    public JSONObject getJson() {
        // For Null this builds a new empty object on each call, so anything put into it is not
        // kept.
        return mJson != null ? mJson : new JSONObject();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mJson != null ? mJson.optString(key, defaultValue) : defaultValue;
    }

    public List<String> getStringArray(String key) {
        // An empty list, not null, for a missing array, so callers can iterate the result.
        return getStringArray(key, new ArrayList<String>());
    }

    /**
     * Passing null to getArray instead of JsonArrayReader.Null tells a missing key apart from an
     * empty array. defaultValue is returned only when the key holds no array, and an existing
     * empty array gives a new empty list.
     */
    public List<String> getStringArray(String key, List<String> defaultValue) {
        List<String> result = defaultValue;
        JsonArrayReader array = getArray(key, null);
        if (array != null) {
            result = new ArrayList<>();
            int length = array.length();
            for (int x = 0; x<length; x++) {
                // Each element goes through getString with an empty-string default, so elements it
                // cannot supply become "" and the list length always equals the array length.
                result.add(array.getString(x));
            }
        }
        return result;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mJson != null ? mJson.optBoolean(key, defaultValue) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return mJson != null ? mJson.optInt(key, defaultValue) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        return mJson != null ? mJson.optLong(key, defaultValue) : defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        return mJson != null ? mJson.optDouble(key, defaultValue) : defaultValue;
    }

    public JsonObjectReader getObject(String key) {
        return getObject(key, Null);
    }

    /**
     * A missing key or a non-object value leaves defaultValue, which may be null if the caller
     * passes null.
     */
    public JsonObjectReader getObject(String key, JsonObjectReader defaultValue) {
        if (mJson != null) {
            JSONObject json = mJson.optJSONObject(key);
            if (json != null) {
                defaultValue = from(json);
            }
        }

        return defaultValue;
    }

    public JsonArrayReader getArray(String key) {
        return getArray(key, JsonArrayReader.Null);
    }

    /**
     * A missing key or a non-array value leaves defaultValue. getStringArray relies on this to
     * receive null when there is no array.
     */
    public JsonArrayReader getArray(String key, JsonArrayReader defaultValue) {
        if (mJson != null) {
            JSONArray json = mJson.optJSONArray(key);
            if (json != null) {
                defaultValue = JsonArrayReader.from(json);
            }
        }

        return defaultValue;
    }

    @Override
    public Iterator iterator() {
        // Raw iterator over key strings, in whatever order JSONObject.keys gives. Null yields no
        // keys.
        return mJson != null ? mJson.keys() : Collections.emptyList().iterator();
    }

    @Override
    public String toString() {
        return mJson != null ? mJson.toString() : "{}";
    }
}
