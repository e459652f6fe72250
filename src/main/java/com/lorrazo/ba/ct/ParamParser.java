/*
 * Takes the text after the first '?' and splits it at '&'. Each pair is split at its first '=',
 * and the key and value are URL-decoded into an insertion-ordered map. When a key repeats, the
 * later value replaces the earlier one.
 */
package com.lorrazo.ba.ct;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the query of a URL (act://x/?a=1&b=2, cmd://y/?c=3) into a map of its decoded parameters.
 */
public class ParamParser {

	public static Map<String, Object> parse(String url) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (url == null)
			return m;
		int q = url.indexOf('?');
		// With no '?', a URL containing "://" has no query. Any other text is read as a bare
		// query, so "a=1&b=2" gives {a=1, b=2}.
		String query = q < 0 ? (url.contains("://") ? "" : url) : url.substring(q + 1);
		// The fragment is dropped, so "?Id=5#top" gives Id "5".
		int hash = query.indexOf('#');
		if (hash >= 0)
			query = query.substring(0, hash);
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			// A pair with no '=' maps its key to "", so "flag" gives flag="".
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(decode(k), decode(v));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			// '+' decodes to a space. A malformed escape such as "%zz" throws
			// IllegalArgumentException, and the raw text is kept.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
