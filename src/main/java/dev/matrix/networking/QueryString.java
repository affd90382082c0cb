/*
 * Builds a URL query from name and value pairs kept in insertion order, encoding each part with
 * `Uri.encode` and joining the pairs with `&`.
 */
package dev.matrix.networking;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QueryString
{
	private List<NameValuePair> mParams;

	public QueryString()
	{
		mParams = new ArrayList<>();
	}

	public QueryString add(String aName, String aValue)
	{
		mParams.add(new BasicNameValuePair(aName, aValue));
		return this;
	}

	@Override
	public String toString()
	{
		return toString(mParams);
	}

	/**
	 * A null or empty list gives `""`. For example, `q` = `"a b"` and `n` = `"1"` give
	 * `q=a%20b&n=1`.
	 */
	public static String toString(List<? extends NameValuePair> aParams)
	{
		if (aParams == null || aParams.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : aParams) {
			sb.append(Uri.encode(param.getName()));
			sb.append("=");
			sb.append(Uri.encode(param.getValue()));
			sb.append("&");
		}

		return sb.substring(0, sb.length() - 1);
	}
}
