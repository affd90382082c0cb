/*
 * Sends a fixed string as a UTF-8 entity. It is labelled text/plain unless contentType is called
 * before getEntity.
 */
package dev.matrix.networking.body;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class StringBody implements Body {

    private String mContentType;
    private String mContent;

    public StringBody(String content) {
        mContentType = ContentType.Text.getValue();
        mContent = content;
    }

    /**
     * Replaces the MIME type in full and returns this for chaining.
     */
    public StringBody contentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    @Override
    public HttpEntity getEntity() throws Exception {
        StringEntity body = new StringEntity(mContent, "UTF-8");
        body.setContentType(mContentType);
        return body;
    }

    @Override
    public String toString() {
        return mContent;
    }
}
