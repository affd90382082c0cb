package dev.matrix.networking;

import dev.matrix.networking.body.Body;
import dev.matrix.networking.callbacks.NetworkCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Base request. Subclasses build the HTTP request and name its type.
 */
public abstract class Request
{
	private static final AtomicInteger sCounter = new AtomicInteger();
	/**
	 * Shared by all requests: at most five run at once, and the rest wait in the queue.
	 */
	private static final Executor sExecutor = Executors.newFixedThreadPool(5);

	private final int mId;

	private String mUrl;
	private QueryString mQueryString;
	private Body mBody;
	private Headers mHeaders;
	private Session mSession;
	private int mTimeout;

	/** User data. Provides a way to pass information through requests. */
	private Map<Object, Object> mUserData;

	protected Request(Session aSession, String aUrl)
	{
		// Ids come from a process-wide counter starting at 1.
		mId = sCounter.incrementAndGet();
		mUrl = aUrl;
		// Without a session, the request gets a fresh one with its own empty cookie store and no
		// strategies.
		mSession = aSession == null ? new Session() : aSession;
		// Copied once here. Later changes to the session default do not reach this request.
		mTimeout = mSession.getDefaultTimeout();
	}

	protected Request(String aUrl)
	{
		this(null, aUrl);
	}

	public abstract HttpUriRequest toHttpRequest() throws Exception;

	public abstract String getType();

	/**
	 * Unique identifier.
	 * 
	 * @return Identifier.
	 */
	public int id()
	{
		return mId;
	}

	/**
	 * Session.
	 */
	public Session session()
	{
		return mSession;
	}

	/**
	 * Change client session.
	 * 
	 * @param aSession Client session.
	 * @return Self reference.
	 */
	public Request session(Session aSession)
	{
		// Does not re-read the new session's default timeout.
		mSession = aSession;
		return this;
	}

	/**
	 * Get URL without query string.
	 * 
	 * @return URL.
	 */
	public String url()
	{
		return url(false);
	}

	/**
	 * Get URL.
	 * 
	 * @param aQueryString Should the query string be appended.
	 * @return URL.
	 */
	public String url(boolean aQueryString)
	{
		return aQueryString && mQueryString != null ? mUrl + "?" + mQueryString : mUrl;
	}

	/**
	 * Query string.
	 * 
	 * @return Query string.
	 */
	public QueryString query()
	{
		return mQueryString;
	}

	/**
	 * Add a new query parameter. Null values are not allowed.
	 * 
	 * @param aName Parameter name; not-null.
	 * @param aValue Parameter value; not-null.
	 * @return Self reference.
	 */
	public Request query(String aName, Object aValue)
	{
		if (mQueryString == null)
			mQueryString = new QueryString();
		// A null value throws NullPointerException here.
		mQueryString.add(aName, aValue.toString());

		return this;
	}

	/**
	 * Get request body.
	 */
	public Body body()
	{
		return mBody;
	}

	/**
	 * Set request body.
	 * 
	 * @param aBody Body.
	 * @return Self reference.
	 */
	public Request body(Body aBody)
	{
		mBody = aBody;

		return this;
	}

	/**
	 * Get headers associated with request.
	 * 
	 * @return Headers or null.
	 */
	public Headers headers()
	{
		return mHeaders;
	}

	/**
	 * Add a new header to request. Headers are sent in the same order they have been added.
	 * 
	 * @param aName Header name.
	 * @param aValue Header value.
	 * @return Self reference.
	 */
	public Request header(String aName, String aValue)
	{
		if (mHeaders == null)
			mHeaders = new Headers();
		// A null name or value is ignored by Headers.add().
		mHeaders.add(aName, aValue);

		return this;
	}

	/**
	 * Connect/socket timeout.
	 * 
	 * @return Timeout; -1 means default value.
	 */
	public int timeout()
	{
		return mTimeout;
	}

	/**
	 * Set timeout.
	 * 
	 * @param aTimeout Timeout in milliseconds; -1 leaves the HTTP client's default.
	 * @return Self reference.
	 */
	public Request timeout(int aTimeout)
	{
		mTimeout = aTimeout;

		return this;
	}

	/**
	 * Retrieve user data associated with this object.
	 * 
	 * @param aKey Unique user data key.
	 * @return Previously set data or null.
	 */
	public Object userData(Object aKey)
	{
		// Null both for an unknown key and when no user data was ever set.
		return mUserData != null ? mUserData.get(aKey) : null;
	}

	/**
	 * Assign user data to this object. Could be useful to keep some additional data
	 * that is related to this object.
	 * 
	 * @param aKey Unique user data key.
	 * @param aData The data.
	 * @return Self reference.
	 */
	public Request userData(Object aKey, Object aData)
	{
		if (mUserData == null)
			mUserData = new HashMap<>();
		mUserData.put(aKey, aData);

		return this;
	}

	/**
	 * Executes request in a worker thread without a callback.
	 */
	public void send()
	{
		send(null);
	}

	/**
	 * Executes request in a worker thread. Callback {@link NetworkCallback#onRequestComplete(Response)} method
	 * is invoked from the same worker thread.
	 * 
	 * @param aCallback Completion callback; may be null.
	 */
	public void send(NetworkCallback aCallback)
	{
		// Returns at once. The request runs later on a pool thread, never the calling thread.
		sExecutor.execute(new Connection(this, aCallback));
	}

	@Override
	public String toString()
	{
		// If anything throws while formatting, this falls back to the bare URL.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("#").append(mId).append(" ").append(getType()).append(" ").append(mUrl);
			if (mQueryString != null) {
				sb.append(" [Query] ").append(mQueryString);
			}
			if (mBody != null) {
				sb.append(" [Body] ").append(mBody);
			}
			if (mTimeout != Session.DEFAULT_TIMEOUT) {
				sb.append(" [Timeout] ").append(mTimeout);
			}
			if (mHeaders != null) {
				sb.append(" [Headers] ").append(mHeaders);
			}
			return sb.toString();
		} catch (Throwable ignored) {
			return mUrl;
		}
	}
}
