/*
 * Holds the HTTP state shared by requests: a context carrying the cookie store, an optional
 * strategy set, and the default timeout that each new `Request` copies. It is `Externalizable`.
 * `writeExternal` writes the timeout, then the cookie count, then seven fields per cookie, and
 * `readExternal` must read them back in exactly that order. Strategies and the context object are
 * not serialized. The public no-argument constructor runs `initialize`, so the cookie store exists
 * before `readExternal` fills it.
 */
package dev.matrix.networking;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Session implements Externalizable
{
	/**
	 * Sentinel meaning the HTTP client's own timeouts stay in effect.
	 */
	public static final int DEFAULT_TIMEOUT = -1;

	private NetworkStrategies mStrategies;
	private HttpContext mContext;
	private CookieStore mCookies;
	private int mDefaultTimeout = DEFAULT_TIMEOUT;

	public Session()
	{
		initialize();
	}

	/**
	 * Discards all cookies by replacing the context and the store with new, empty ones; strategies
	 * and the default timeout are kept.
	 */
	public void reset()
	{
		initialize();
	}

	protected void initialize()
	{
		// initialize cookie store
		mContext = new BasicHttpContext();
		mCookies = new BasicCookieStore();
		// Registering the store under `COOKIE_STORE` makes the client save and send cookies
		// through it for any request whose context has this one as parent.
		mContext.setAttribute(ClientContext.COOKIE_STORE, mCookies);
	}

	/**
	 * Get http context.
	 * 
	 * @return Context.
	 */
	public HttpContext getContext()
	{
		return mContext;
	}

	/**
	 * Get cookie store.
	 * 
	 * @return Cookie store.
	 */
	public CookieStore getCookies()
	{
		return mCookies;
	}

	/**
	 * Get assigned strategy handler.
	 * 
	 * @return Strategy.
	 */
	public NetworkStrategies getStrategies()
	{
		return mStrategies;
	}

	/**
	 * Assign strategy handler to session.
	 * 
	 * @param aStrategies Strategy.
	 */
	public void setStrategies(NetworkStrategies aStrategies)
	{
		mStrategies = aStrategies;
	}

	/**
	 * Get default request timeout.
	 * 
	 * @return Timeout in milliseconds.
	 */
	public int getDefaultTimeout()
	{
		return mDefaultTimeout;
	}

	/**
	 * Default request timeout.
	 * 
	 * @param aDefaultTimeout Timeout in milliseconds.
	 */
	public void setDefaultTimeout(int aDefaultTimeout)
	{
		mDefaultTimeout = aDefaultTimeout;
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		// read default timeout
		mDefaultTimeout = input.readInt();
		// read stored cookies
		mCookies.clear();
		int size = input.readInt();
		// Counts down only to repeat the read `size` times; cookies are still read in the order
		// they were written.
		for (int i = size - 1; i >= 0; --i) {
			BasicClientCookie cookie = new BasicClientCookie(input.readUTF(), input.readUTF());
			cookie.setDomain(input.readUTF());
			cookie.setPath(input.readUTF());
			// The expiry travels as a serialized object, so a cookie without an expiry date
			// round-trips as null.
			cookie.setExpiryDate((Date)input.readObject());
			cookie.setVersion(input.readInt());
			cookie.setSecure(input.readBoolean());
			mCookies.addCookie(cookie);
		}
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// A null cookie list is treated as empty, so a count of 0 is written.
		List<Cookie> cookies = mCookies.getCookies();
		if (cookies == null)
			cookies = Collections.emptyList();
		// write default timeout
		output.writeInt(mDefaultTimeout);
		// write cached cookies
		output.writeInt(cookies.size());
		for (Cookie cookie : cookies) {
			output.writeUTF(cookie.getName());
			output.writeUTF(cookie.getValue());
			output.writeUTF(cookie.getDomain());
			output.writeUTF(cookie.getPath());
			output.writeObject(cookie.getExpiryDate());
			output.writeInt(cookie.getVersion());
			output.writeBoolean(cookie.isSecure());
		}
	}
}
