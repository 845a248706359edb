/*
 * Hostname check for HTTPS connections. It ignores the host argument and asks the platform's
 * default verifier whether the session matches the host of the URL given at construction.
 */
package com.sylaro.lib.http;

import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class LenientHostnameVerifier implements HostnameVerifier {
	@SuppressWarnings("unused")
	final HttpRequest2 request;
	private final URL url;

	LenientHostnameVerifier(final HttpRequest2 request, final URL url) {
		this.request = request;
		this.url = url;
	}

	public final boolean verify(final String host, final SSLSession sslSession) {
		HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// The boolean result is boxed into Boolean and unboxed again on return.
		Boolean bVerify = defaultVerifier.verify(url.getHost(), sslSession);
		return bVerify;
	}
}
