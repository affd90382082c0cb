/*
 * Builds a GET for the shared Request machinery. getType reports the method name, and
 * toHttpRequest produces an HttpGet for url(true) that carries any headers and no body.
 */
package dev.matrix.networking.requests;

import dev.matrix.networking.Request;
import dev.matrix.networking.Session;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetRequest extends Request {

    public GetRequest(String urlString) {
        super(urlString);
    }

    public GetRequest(Session session, String urlString) {
        super(session, urlString);
    }

    @Override
    public String getType() {
        return HttpGet.METHOD_NAME;
    }

    @Override
    public HttpUriRequest toHttpRequest() {
        HttpGet get = new HttpGet(url(true));
        // Headers are optional; a request without them skips this step.
        if (headers() != null) {
            headers().setHeaders(get);
        }
        return get;
    }
}
