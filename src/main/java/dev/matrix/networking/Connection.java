/*
 * Runs one request on a worker thread and delivers its result. `run` lets the session's strategies
 * adjust the request, then calls `fetch`, then offers the response to the strategies before the
 * callback. `fetch` never throws: it returns a `Response` whose fields are filled as far as the
 * exchange got, with any failure stored as its error. The body is read fully into memory and
 * gunzipped when the entity declares gzip encoding.
 */
package dev.matrix.networking;

import dev.matrix.networking.callbacks.NetworkCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Connection implements Runnable
{
	private Request mRequest;
	private NetworkCallback mCallback;

	Connection(Request aRequest, NetworkCallback aCallback)
	{
		mRequest = aRequest;
		mCallback = aCallback;
	}

	@Override
	public void run()
	{
		// Strategies are read from the request's session when the connection runs; a session
		// without strategies skips both hooks.
		NetworkStrategies strategies = mRequest.session().getStrategies();
		if (strategies != null)
			strategies.handleRequest(mRequest);

		Response response = fetch();

		boolean handled = false;
		if (strategies != null)
			handled = strategies.handleResponse(mRequest, response, mCallback);
		// When a strategy reports the response as handled, this callback is not called here; the
		// strategy received the callback and takes over delivery.
		if (mCallback != null && !handled)
			mCallback.onRequestComplete(response);
	}

	private Response fetch()
	{
		Response response = new Response(mRequest);
		try {
			// A new client per request. Cookies carry over only through the session context, the
			// parent of the context each request executes with.
			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// enable redirects
			params.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
			// set encoding
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);
			// set timeout
			if (mRequest.timeout() != Session.DEFAULT_TIMEOUT) {
				HttpConnectionParams.setConnectionTimeout(params, mRequest.timeout());
				HttpConnectionParams.setSoTimeout(params, mRequest.timeout());
			}
			// execute
			HttpUriRequest httpRequest = mRequest.toHttpRequest();
			// A fresh child context per request keeps per-request attributes local, while lookups
			// such as the cookie store fall through to the session's context.
			HttpResponse httpResponse = client.execute(httpRequest, new BasicHttpContext(mRequest.session().getContext()));
			// get headers
			for (Header header : httpResponse.getAllHeaders())
				response.mHeaders.add(header.getName(), header.getValue());
			// get response
			response.mCode = readCode(httpResponse);
			response.mData = readData(httpResponse);
			response.mDataCharset = readCharset(httpResponse);

		} catch (Throwable e) {
			// Catching `Throwable` keeps the worker alive on any failure. For example, if the body
			// fails to read, the headers and code already set stay in the response alongside the
			// error.
			response.mThrowable = e;
		}
		return response;
	}

	private int readCode(HttpResponse aHttpResponse)
	{
		try {
			return aHttpResponse.getStatusLine().getStatusCode();
		} catch (Exception e) {
			// Returns 0 when the status line cannot be read, which differs from the `-1` a
			// response starts with.
			return 0;
		}
	}

	private byte[] readData(HttpResponse aHttpResponse) throws IOException
	{
		HttpEntity entity = aHttpResponse.getEntity();
		if (entity != null) {
			InputStream is = entity.getContent();
			Header contentEncoding = entity.getContentEncoding();
			// gzipped content
			if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue()))
				is = new GZIPInputStream(is);

			// `available()` only sizes the initial buffer; the loop reads 4096-byte chunks until
			// the stream is exhausted.
			ByteArrayOutputStream os = new ByteArrayOutputStream(is.available());
			byte[] buffer = new byte[4096];
			for (int length; (length = is.read(buffer)) > 0;)
				os.write(buffer, 0, length);
			is.close();
			return os.toByteArray();
		}
		// No entity yields an empty array, never null.
		return new byte[0];
	}

	private String readCharset(HttpResponse aHttpResponse)
	{
		HttpEntity entity = aHttpResponse.getEntity();
		// With an entity, the charset comes from its `Content-Type` and may be null; without one,
		// UTF-8 is reported.
		return entity != null ? EntityUtils.getContentCharSet(aHttpResponse.getEntity()) : HTTP.UTF_8;
	}
}
