/*
 * Builds a POST for the shared Request machinery. getType reports the method name, and
 * toHttpRequest produces an HttpPost for url(true) with the body's entity and any headers
 * attached.
 */
package dev.matrix.networking.requests;

import dev.matrix.networking.Request;
import dev.matrix.networking.Session;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class PostRequest extends Request {

    public PostRequest(String urlString) {
        super(urlString);
    }

    public PostRequest(Session session, String urlString) {
        super(session, urlString);
    }

    @Override
    public String getType() {
        return HttpPost.METHOD_NAME;
    }

    @Override
    public HttpUriRequest toHttpRequest() throws Exception {
        HttpPost post = new HttpPost(url(true));
        // The body is optional: without one the POST carries no entity. Any exception from
        // getEntity, such as a failed encoding, leaves toHttpRequest.
        if (body() != null) {
            post.setEntity(body().getEntity());
        }
        // Headers are optional as well and are applied after the entity.
        if (headers() != null) {
            headers().setHeaders(post);
        }
        return post;
    }
}
