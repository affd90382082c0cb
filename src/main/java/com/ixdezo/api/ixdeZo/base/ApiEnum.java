/*
 * Looks up an enum constant by its API name, ignoring case, and falls back to a given default.
 */
package com.ixdezo.api.ixdeZo.base;

/**
* Base for enums backed by API.
*/
public abstract class ApiEnum {

    public interface HasApiName {
        String nameByApi();
    }

    /**
     * def must be non-null because its class supplies the constants; a null or unmatched name
     * returns def.
     */
    public static <T extends Enum<T> & HasApiName> T from(String name, T def) {
        for (Enum<T> value : def.getDeclaringClass().getEnumConstants()) {
            if (((HasApiName) value).nameByApi().equalsIgnoreCase(name)) return (T) value;
        }
        return def;
    }
}
