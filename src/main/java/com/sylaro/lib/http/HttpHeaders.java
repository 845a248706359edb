/*
 * Response header store mapping each header name to its list of values. It is filled from an
 * HttpURLConnection's header fields through HeadersBuilder and read back either as the raw map or
 * as one joined string per name.
 */
package com.sylaro.lib.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpHeaders {

	private HashMap<String, List<String>> headers;

	HttpHeaders(HeadersBuilder builder) {
		// The builder's map is shared by reference, so later builder calls would change this
		// object.
		this.headers = builder.headers;
	}

	// joins all values of a header with ';'
	public String getHeader(String headerName) {
		StringBuilder headerBuilder = new StringBuilder();
		// A null map, an unknown name or a null list all yield an empty string. Values ["a","b"]
		// yield "a;b". Lookup is an exact HashMap key match, so it is case-sensitive.
		if (null != headers && headers.containsKey(headerName) && null != headers.get(headerName)) {
			for (int index = 0; index < headers.get(headerName).size(); index++) {
				headerBuilder.append(headers.get(headerName).get(index));
				if (index < (headers.get(headerName).size() - 1)) {
					headerBuilder.append(";");
				}
			}
		}
		return headerBuilder.toString();
	}

	public HashMap<String, List<String>> getHeaders() {
		return headers;
	}

	public static class HeadersBuilder {
		HashMap<String, List<String>> headers = new HashMap<String, List<String>>();

		public HeadersBuilder addHeaders(Map<String, List<String>> headerFields) {
			Set<String> keys = headerFields.keySet();
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				// A repeated key replaces the earlier list. HttpURLConnection's field map can
				// include a null key for the status line, which HashMap stores.
				headers.put(key, headerFields.get(key));
			}
			return this;
		}

		public HttpHeaders build() {
			return new HttpHeaders(this);
		}
	}

}
