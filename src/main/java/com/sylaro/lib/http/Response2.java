/*
 * Result of HttpRequest2.execute, holding the status code, raw body bytes and response headers set
 * through ResponseBuilder. getBodyString converts the bytes with StreamUtils.toText, and getJson
 * parses that text.
 */
package com.sylaro.lib.http;

import org.json.JSONException;
import org.json.JSONObject;

public final class Response2 {

	private int statusCode;
	private byte[] body;
	private HttpHeaders headers;

	Response2(ResponseBuilder builder) {
		this.statusCode = builder.statusCode;
		this.body = builder.body;
		this.headers = builder.headers;
	}

	public final int getStatusCode() {
		return this.statusCode;
	}

	public final HttpHeaders getHeaders() {
		return this.headers;
	}

	public final String getBodyString() {
		String strBody = null;
		try {
			// Any exception during conversion is swallowed, and the method returns null.
			strBody = StreamUtils.toText(body);
		} catch (Exception e) {
		}
		return strBody;
	}

	public final JSONObject getJson() throws JSONException {
		return new JSONObject(getBodyString());
	}


	public static class ResponseBuilder {
		/**
		 * -1 marks a status code that was never set.
		 */
		int statusCode = -1;
		byte[] body;
		HttpHeaders headers;

		public ResponseBuilder setStatusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		public ResponseBuilder setBody(byte[] body) {
			this.body = body;
			return this;
		}

		public ResponseBuilder setHeaders(HttpHeaders headers) {
			this.headers = headers;
			return this;
		}

		public Response2 build() {
			return new Response2(this);
		}
	}
}
