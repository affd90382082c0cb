/*
 * Request payloads implement this to build the Apache HttpEntity a request sends.
 */
package dev.matrix.networking.body;

import org.apache.http.HttpEntity;

public interface Body {
    HttpEntity getEntity() throws Exception;
}
