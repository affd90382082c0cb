package dev.matrix.networking;

import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.nio.charset.Charset;

import org.apache.http.protocol.HTTP;

/**
 * Result of one request. Package-private fields are filled in by Connection.
 */
public class Response
{

	/** Response code, e.g. 404, 200, 500; -1 means undefined. */
	int mCode;

	/** Possible network error. */
	Throwable mThrowable;

	/** Response headers. */
	Headers mHeaders;

	/** Response data. */
	byte[] mData;

	/** Data encoding; as stored in HTTP header. Could be null. */
	String mDataCharset;

	/** Initiator request. */
	private Request mRequest;

	public Response(Request aRequest)
	{
		// Stays -1 when execution failed before the status line was read. In that case error() is
		// non-null.
		mCode = -1;
		// Data starts empty, so it is non-null even when there is no body.
		mData = new byte[0];
		mHeaders = new Headers();
		mRequest = aRequest;
	}

	/**
	 * Request that initiated the response.
	 * 
	 * @return Request object.
	 */
	public Request request()
	{
		return mRequest;
	}

	/**
	 * Is the response code in range of 200-299.
	 */
	public boolean success()
	{
		// For example, 204 counts as success, while 304, 0 and -1 do not.
		return (200 <= mCode) && (mCode < 300);
	}

	/**
	 * Response code. Technically it is possible to be negative, which mostly means an error.
	 */
	public int code()
	{
		return mCode;
	}

	/**
	 * Response header with a given name.
	 * 
	 * @param aName Header name.
	 * @return Header value or null if not found.
	 */
	public String header(String aName)
	{
		return mHeaders.get(aName);
	}

	/**
	 * Response headers.
	 */
	public Headers headers()
	{
		return mHeaders;
	}

	/**
	 * Something went wrong. Possible cause can be network error.
	 */
	public Throwable error()
	{
		return mThrowable;
	}

	/**
	 * Raw response data without any transformation.
	 * 
	 * @return Response.
	 */
	public byte[] data()
	{
		return mData;
	}

	/**
	 * Data encoding as provided by server.
	 * 
	 * @return Encoding or null.
	 */
	public String dataEncoding()
	{
		return mDataCharset;
	}

	/**
	 * Get data as string. If no encoding associated with response - {@link HTTP#UTF_8} is used.
	 * 
	 * @return Data as string representation.
	 */
	public String dataAsString()
	{
		// A missing server charset falls back to UTF-8.
		String encoding = mDataCharset != null ? mDataCharset : HTTP.UTF_8;
		return dataAsString(encoding);
	}

	/**
	 * Get data as string with specified encoding.
	 * 
	 * @param aEncoding String encoding.
	 * @return Data as string representation.
	 */
	public String dataAsString(String aEncoding)
	{
		// Charset.forName throws for an unsupported or illegal charset name.
		Charset encoding = Charset.forName(aEncoding);
		return dataAsString(encoding);
	}

	/**
	 * Get data as string with specified encoding.
	 * 
	 * @param aEncoding String encoding.
	 * @return Data as string representation.
	 */
	public String dataAsString(Charset aEncoding)
	{
		return new String(mData, aEncoding);
	}

	/**
	 * Wrap data to be read as JSON object.
	 * 
	 * @return Object reader.
	 */
	public JsonObjectReader dataAsJsonObject()
	{
		// Decodes with the server charset, or UTF-8 when there is none.
		return JsonObjectReader.from(dataAsString());
	}

	/**
	 * Wrap data to be read as JSON array.
	 * 
	 * @return Array reader.
	 */
	public JsonArrayReader dataAsJsonArray()
	{
		return JsonArrayReader.from(dataAsString());
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (mRequest != null)
			sb.append("#").append(mRequest.id()).append(" ");
		sb.append("[Code] ").append(code());
		if (mThrowable != null)
			sb.append(" [Error] ").append(mThrowable.getMessage());
		if (mData != null)
			sb.append(" [Size] ").append(mData.length);
		if (mDataCharset != null)
			sb.append(" [Encoding] ").append(mDataCharset);
		return sb.toString();
	}
}
