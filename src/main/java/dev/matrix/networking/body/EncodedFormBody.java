/*
 * Collects key/value pairs in the order they are added and turns them into a UTF-8 URL-encoded
 * form entity. toString renders the same pairs through QueryString, so the text form matches what
 * is sent.
 */
package dev.matrix.networking.body;

import dev.matrix.networking.QueryString;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class EncodedFormBody implements Body {

    private List<BasicNameValuePair> mArray;

    public EncodedFormBody() {
        mArray = new ArrayList<>();
    }

    /**
     * A repeated key is kept as a separate pair, not replaced. Returns this so calls can chain.
     */
    public EncodedFormBody add(String key, String value) {
        mArray.add(new BasicNameValuePair(key, value));
        return this;
    }

    @Override
    public HttpEntity getEntity() throws Exception {
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mArray, "UTF-8");
        // Labels the entity with the form MIME type from ContentType.
        entity.setContentType(ContentType.Form.getValue());
        return entity;
    }

    @Override
    public String toString() {
        return QueryString.toString(mArray);
    }
}
