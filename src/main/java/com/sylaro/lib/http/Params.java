package com.sylaro.lib.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put. toString gives them url-encoded
 * (name=value&amp;...), as a query string or a form body.
 */
public class Params {

	/**
	 * LinkedHashMap keeps the order of puts. Putting a name again replaces its value but keeps its
	 * first place.
	 */
	LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();

	public Params put(String name, String value) {
		entries.put(name, value);
		return this;
	}

	public Map<String, String> getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder writes form encoding, so "a b" becomes "a+b".
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value gives "name=" with nothing after it.
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
