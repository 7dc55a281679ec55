/*
 * String helpers for page URLs: appending a query pair, reading one query parameter by name, and
 * mapping a page path to a URL under the app's www assets folder.
 */
package bingo.touch.core.utils;

import bingo.touch.core.MainActivity;

/**
 * Query strings of page URLs and the absolute URL of a page path.
 */
public class URLUtils {
	private static final String WWW_ROOT = "file:///android_asset/www";

	/** Appends "name=value" after "?", or after "&" when the URL has a query already. */
	public static String appendQueryStringToUrl(String url, String queryString) {
		return appendQueryStringToUrl(new StringBuilder(url), queryString).toString();
	}

	public static StringBuilder appendQueryStringToUrl(StringBuilder url, String queryString) {
		// Example: "a.html" with "x=1" gives "a.html?x=1", and "a.html?y=2" gives
		// "a.html?y=2&x=1". The queryString is appended unencoded.
		return url.append(url.indexOf("?") < 0 ? "?" : "&").append(queryString);
	}

	/** The value of a query parameter; "" when the URL has none of that name. */
	public static String getQueryStringValueByName(String url, String name) {
		if (url == null || url.indexOf('?') < 0) {
			return "";
		}
		// The query runs from the first "?" to the first "#" after it. Example:
		// "p.html?a=1&b&c=3#top" gives "a=1&b&c=3", so "c" gives "3" and "b" gives "".
		String query = url.substring(url.indexOf('?') + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				// The first matching pair wins, and the value is returned without URL decoding.
				return eq < 0 ? "" : pair.substring(eq + 1);
			}
		}
		return "";
	}

	/** http(s) and file URLs stay as they are; a page path ("/x.html" or "x.html") goes under the www root. */
	public static String getRealUrl(MainActivity activity, String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			return url;
		}
		return WWW_ROOT + (url.startsWith("/") ? "" : "/") + url;
	}
}
