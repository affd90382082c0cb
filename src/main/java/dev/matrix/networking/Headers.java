/*
 * Keeps name and value pairs in insertion order, duplicates included, for both outgoing request
 * headers and received response headers. Pairs with a null name or value are dropped silently.
 */
package dev.matrix.networking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class Headers implements Iterable<NameValuePair>
{
	private List<NameValuePair> mHeaders = new ArrayList<>();

	public Headers add(String aName, String aValue)
	{
		if (aName != null && aValue != null)
			mHeaders.add(new BasicNameValuePair(aName, aValue));
		return this;
	}

	public void setHeaders(HttpUriRequest aHttpRequest)
	{
		for (NameValuePair header : mHeaders)
			aHttpRequest.addHeader(header.getName(), header.getValue());
	}

	/**
	 * Case-sensitive, and returns the first match. For example, after `add("A","1").add("A","2")`
	 * the lookup `get("A")` gives `"1"`. `aName` must not be null.
	 */
	public String get(String aName)
	{
		for (NameValuePair header : mHeaders)
			if (aName.equals(header.getName()))
				return header.getValue();
		return null;
	}

	public int size()
	{
		return mHeaders.size();
	}

	@Override
	public Iterator<NameValuePair> iterator()
	{
		return mHeaders.iterator();
	}

	@Override
	public String toString()
	{
		if (mHeaders.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		for (NameValuePair header : mHeaders) {
			sb.append(header.getName());
			sb.append("=");
			sb.append(header.getValue());
			sb.append(",");
		}

		// Drops the trailing comma, so two headers render as `a=1,b=2`.
		return sb.substring(0, sb.length() - 1);
	}
}
