/*
 * Maps each kind of body to the MIME type string that the body classes set on their entities.
 */
package dev.matrix.networking.body;

public enum ContentType {

    Text("text/plain"),
    Json("application/json"),
    Form("application/x-www-form-urlencoded");

    private String mValue;

    ContentType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
