/*
 * Performs one HTTP or HTTPS call. The builder checks and completes the URL, sets secure from its
 * scheme and fills in timeout defaults. execute then either opens an HttpsURLConnection guarded by
 * CertTrustManager and LenientHostnameVerifier or hands off to executePlain. Both paths send
 * request headers, write form params for POST, and store the status, headers and body in fields
 * before closing the connection. execute wraps those fields in a Response2, and a second execute
 * on the same instance overwrites them.
 */
package com.sylaro.lib.http;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.velreren.net.ServerOverride;

public class HttpRequest2 {

	private int connectTimeout;
	private int readTimeout;
	private boolean secure;
	private int statusCode;
	
	private String url;
	private String method;
	private Params params;
	/**
	 * The builder has no setter for headers, so requests made through it leave this null and no
	 * custom headers are sent.
	 */
	private HttpHeaders requestHeaders;
	private InputStream inputStream;
	private HttpHeaders responseHeaders;
	private byte[] body;

	HttpRequest2(HttpRequestBuilder builder) {
		this.url = builder.url;
		this.method = builder.method;
		this.params = builder.params;
		this.connectTimeout = builder.connectTimeout;
		this.readTimeout = builder.readTimeout;
		this.secure = builder.secure;
		this.requestHeaders = builder.headers;
	}

	public static class HttpRequestBuilder {
		String url;
		String method;
		Params params;
		HttpHeaders headers;
		int connectTimeout;
		int readTimeout;
		boolean secure;

		public HttpRequestBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public HttpRequestBuilder setMethod(String method) {
			this.method = method;
			return this;
		}
		
		public HttpRequestBuilder setConnectTimeout(int timeout) {
			this.connectTimeout = timeout;
			return this;
		}
		public HttpRequestBuilder setReadTimeout(int timeout) {
			this.readTimeout = timeout;
			return this;
		}
		public HttpRequestBuilder setParams(Params params) {
			this.params = params;
			return this;
		}
		
		public HttpRequest2 build() {
			boolean bRet = false;
			if (TextUtils.isEmpty(url)) {
				throw new IllegalArgumentException("url can not be empty.");
			}
			// the one place this client's URLs are fixed before a connection opens
			url = ServerOverride.apply(url);
			if(url.regionMatches(true, 0, "http:", 0, 5)){
				this.secure = false;
				bRet = true;
			}else if(url.regionMatches(true, 0, "https:", 0, 6)){
				this.secure = true;
				bRet = true;
			}
			if(bRet == false){
				throw new IllegalArgumentException("IllegalArgumentException url:" + url);
			}
			
			// GET requests carry their parameters in the query string
			if(method.equalsIgnoreCase("GET") && params != null && params.getEntries().size() > 0)
			{
				if(url.contains("="))
				{
					url += "&";
				}
				else
				{
					url += "?";
				}
				
				url += params.toString();
			}
			
			// Zero or negative values, including the unset builder fields, become 5000 ms.
			if(connectTimeout <= 0)
			{
				connectTimeout = 5000;
			}
			if(readTimeout <= 0)
			{
				readTimeout = 5000;
			}
			

			return new HttpRequest2(this);
		}
	}

	public Response2 execute() throws Exception {

		InputStream is = null;
		URL mUrl = null;
		OutputStream outputStream = null;
		HttpsURLConnection urlConn = null;
		SSLContext sslcontext = null;
		
		if(secure){
			try {
				// A new trust manager and SSL context are made for each call; null key managers
				// mean no client certificate is offered.
				TrustManager[] tm = { new CertTrustManager(this) };
				sslcontext = SSLContext.getInstance("SSL");
				sslcontext.init(null, tm, null);
				mUrl = new URL(url);
				urlConn = (HttpsURLConnection) mUrl.openConnection();
				urlConn.setSSLSocketFactory(sslcontext.getSocketFactory());
				urlConn.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);  
				// This replaces the verifier set on the line above, so LenientHostnameVerifier is
				// the one in effect.
				urlConn.setHostnameVerifier(new LenientHostnameVerifier(this, mUrl));
				urlConn.setConnectTimeout(connectTimeout);
				urlConn.setReadTimeout(readTimeout);

				if (requestHeaders != null && requestHeaders.getHeaders() != null) {
					Set<String> keys = requestHeaders.getHeaders().keySet();
					for (String key : keys) {
						// Multiple values for one header are sent as a single ';'-joined value.
						urlConn.setRequestProperty(key, requestHeaders.getHeader(key));
					}
				}
				// POST always gets the form content type, but a body is written only when params
				// has entries.
				if (method.equalsIgnoreCase("POST")) {
				    urlConn.setRequestMethod("POST"); 
				    urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConn.setDoInput(true);
					urlConn.setDoOutput(true);
					urlConn.setUseCaches(false);
					if(null!=params && null!=params.entries && params.entries.size() > 0){
					    byte[] b = params.toString().getBytes("UTF-8");
					    // Content-Length counts UTF-8 bytes, so a character encoded in two bytes
					    // adds 2, not 1.
					    urlConn.setRequestProperty("Content-Length", Integer.toString(b.length));
					    outputStream = urlConn.getOutputStream();
					    outputStream.write(b);
					    outputStream.flush();
					}
	
				} else if (method.equalsIgnoreCase("GET")) {
				    urlConn.setRequestMethod("GET"); 
				} else {
					throw new IllegalArgumentException("unsupported http method:" + method);
				}
				
				// statusCode is stored before the body is read. For codes of 400 and up,
				// HttpURLConnection's getInputStream throws, so execute throws instead of
				// returning a Response2 with that code.
				statusCode = urlConn.getResponseCode();

				is = urlConn.getInputStream();
				this.responseHeaders = new HttpHeaders.HeadersBuilder().addHeaders(urlConn.getHeaderFields()).build();
				// The content-encoding test is case-sensitive, so only the exact value "gzip"
				// triggers unwrapping.
				if(null!=is && "gzip".equals(urlConn.getContentEncoding())){
					is = new GZIPInputStream(is);
				}
				this.inputStream = is;
				// The body must be taken here, inside try, because the finally block disconnects
				// and closes the stream.
				this.body = StreamUtils.readBytes(is);
				
			} catch (Exception e) {
				// The exception is rethrown unchanged after the finally cleanup runs.
				throw e;
			} finally {
				try {
					// Cleanup errors are swallowed so they cannot replace the exception that is
					// propagating.
					urlConn.disconnect();
				} catch (Exception e) {}
				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (Exception e) {}
				}
				try {
					if(null != is) {
						is.close();
					}		
				} catch (Exception e) {}		
			}
				
		}
		else
		{
			// executePlain fills the same statusCode, responseHeaders and body fields, so the
			// return below serves both paths.
			this.executePlain();
		}


		return new Response2.ResponseBuilder().setStatusCode(statusCode).setBody(body).setHeaders(responseHeaders)
				.build();
	}

	/**
	 * Same sequence as the secure branch of execute, minus the SSL context and hostname verifier.
	 */
	private void executePlain() throws Exception {
		InputStream is = null;
		URL mUrl = null;
		OutputStream outputStream = null;
		HttpURLConnection urlConn = null;

			try {
				mUrl = new URL(url);
				urlConn = (HttpURLConnection) mUrl.openConnection();
				urlConn.setConnectTimeout(connectTimeout);
				urlConn.setReadTimeout(readTimeout);

				if (requestHeaders != null && requestHeaders.getHeaders() != null) {
					Set<String> keys = requestHeaders.getHeaders().keySet();
					for (String key : keys) {
						urlConn.setRequestProperty(key, requestHeaders.getHeader(key));
					}
				}
				if (method.equalsIgnoreCase("POST")) {
				    urlConn.setRequestMethod("POST"); 
				    urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					urlConn.setDoInput(true);
					urlConn.setDoOutput(true);
					urlConn.setUseCaches(false);
					if(null!=params && null!=params.entries && params.entries.size() > 0){
					    byte[] b = params.toString().getBytes("UTF-8");
					    urlConn.setRequestProperty("Content-Length", Integer.toString(b.length));
					    outputStream = urlConn.getOutputStream();
					    outputStream.write(b);
					    outputStream.flush();
					}
	
				} else if (method.equalsIgnoreCase("GET")) {
				    urlConn.setRequestMethod("GET"); 
				} else {
					throw new IllegalArgumentException("unsupported http method:" + method);
				}
				
				statusCode = urlConn.getResponseCode();

				is = urlConn.getInputStream();
				this.responseHeaders = new HttpHeaders.HeadersBuilder().addHeaders(urlConn.getHeaderFields()).build();
				if(null!=is && "gzip".equals(urlConn.getContentEncoding())){
					is = new GZIPInputStream(is);
				}
				this.inputStream = is;
				this.body = StreamUtils.readBytes(is);
				
			} catch (Exception e) {
				throw e;
			} finally {
				try {
					urlConn.disconnect();
				} catch (Exception e) {}
				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (Exception e) {}
				}
				try {
					if(null != is) {
						is.close();
					}		
				} catch (Exception e) {}		
			}

	}

}
