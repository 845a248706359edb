/*
 * Holds the URL, method and params that HttpClient reads. RequestBuilder defaults to GET, and
 * usePost switches to POST. build rejects only a null URL, so an empty one is rejected later by
 * HttpRequest2's builder. setUrl lets HttpClient record a redirect target.
 */
package com.sylaro.lib.http;

public class Request2 {

	private String url;
	private String method;
	private Params params;
	@SuppressWarnings("unused")
	private HttpHeaders headers;

	Request2(RequestBuilder builder) {
		this.url = builder.url;
		this.method = builder.method;
		this.params = builder.params;
		this.headers = builder.headers;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public Params getParams() {
		return this.params;
	}

	public static class RequestBuilder {
		String url;
		String method = "GET";
		Params params;
		HttpHeaders headers = new HttpHeaders.HeadersBuilder().build();

		public RequestBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public RequestBuilder setParams(Params params) {
			this.params = params;
			return this;
		}

		public RequestBuilder usePost() {
			this.method = "POST";
			return this;
		}

		public Request2 build() {
			if (url == null) {
				throw new IllegalStateException("url == null");
			}
			return new Request2(this);
		}

	}

}
