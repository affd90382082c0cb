/*
 * Base for objects filled from a JSON object reader, with a null-safe validity check that is false
 * for null.
 */
package com.ixdezo.api.ixdeZo.base;

import dev.matrix.networking.readers.JsonObjectReader;

public abstract class ApiObject implements ApiType {

    public static boolean isValid(ApiObject object) {
        return object != null && object.isValid();
    }

    public abstract void set(JsonObjectReader jsonReader);

}
