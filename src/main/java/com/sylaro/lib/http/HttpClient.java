/*
 * Runs a Request2 by copying its method, URL and params into a new HttpRequest2 with this client's
 * timeouts and executing it. A 301 or 302 response leads to one repeat against the Location
 * header. setRequest must be called before execute.
 */
package com.sylaro.lib.http;

public class HttpClient {

	private Request2 request;
	private int connectTimeout;
	private int readTimeout;

	public HttpClient() {
		// Default construction gives 5000 ms for both connect and read timeouts.
		this(new ClientBuilder());
	}

	HttpClient(ClientBuilder builder) {
		this.connectTimeout = builder.connectTimeout;
		this.readTimeout = builder.readTimeout;
	}

	public HttpClient setRequest(Request2 request) {
		this.request = request;
		return this;
	}

	public Response2 execute() throws Exception {

		Response2 response = new HttpRequest2.HttpRequestBuilder().setConnectTimeout(connectTimeout).setReadTimeout(readTimeout)
				.setMethod(request.getMethod()).setUrl(request.getUrl()).setParams(request.getParams()).build().execute();


		// follow a single redirect
		if (response.getStatusCode() == 301 || response.getStatusCode() == 302) {
			// getHeader returns an empty string when Location is absent, and joins several values
			// with ';'.
			String url = response.getHeaders().getHeader("Location");
			// Overwriting the URL leaves the Request2 holding the redirect target after execute
			// returns.
			request.setUrl(url);
			// The second response is returned as is, even if it is itself a redirect.
			response = new HttpRequest2.HttpRequestBuilder().setConnectTimeout(connectTimeout).setReadTimeout(readTimeout)
					.setMethod(request.getMethod()).setUrl(url).setParams(request.getParams()).build().execute();
		}

		return response;
	}

	public static class ClientBuilder {
		int connectTimeout = 5000;
		int readTimeout = 5000;

		public ClientBuilder setConnectTimeout(int timeout) {
			this.connectTimeout = timeout;
			return this;
		}
		public ClientBuilder setReadTimeout(int timeout) {
			this.readTimeout = timeout;
			return this;
		}

		public HttpClient build() {
			return new HttpClient(this);
		}

	}

}
