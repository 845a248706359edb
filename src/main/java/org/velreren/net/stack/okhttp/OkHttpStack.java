/*
 * Executes the library's requests over OkHttp. One shared client is built at construction with
 * these settings: a default retry policy's timeouts, no cookies, a network interceptor for
 * User-Agent, socket query tagging and TCP_NODELAY, optional debug listeners and logging, the
 * system proxy, and a builder-level DNS policy. performRequest reuses that client for plain
 * requests. It derives a per-request copy when the request carries its own DNS policy, a
 * non-default retry policy or a URL modifier. It then copies headers, sets the method and body,
 * runs the call synchronously and wraps status, stream, length, headers and protocol in a
 * ResponseMeta.
 */
package org.velreren.net.stack.okhttp;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.net.ServerOverride;
import org.velreren.net.dns.httpdns.HttpDnsResolver;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.response.ResponseMeta;
import org.velreren.net.retry.DefaultRetryPolicy;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.interceptor.LoggingInterceptor;
import org.velreren.net.util.SslUtils;

public class OkHttpStack implements HttpStack {

    private static final String DNS_SERVER = "203.0.113.10";
    private static final String DNS_SERVER_DOMAIN = "httpdns.example";

    private static final String USER_AGENT = "User-Agent";
    /**
     * OkHttp's default User-Agent string, used to recognise and drop the header OkHttp adds on its
     * own.
     */
    private static final String DEFAULT_VALUE = Version.userAgent();
    private final OkHttpClient mClient;

    /**
     * Set only when the builder supplies a certificate; while it is null, certificate retries are
     * skipped.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * Used only by the anti-DNS-hijack lookup in performRequest. The resolver caches its preferred
     * server, so one instance serves every request of this stack.
     */
    private HttpDnsResolver httpDns = new HttpDnsResolver(DNS_SERVER, DNS_SERVER_DOMAIN);

    public OkHttpStack(Context context, HttpManager.Builder baseConfig) {
        if (baseConfig.getCertificate() != null) {
            // The socket factory is kept aside rather than installed on the shared client; it is
            // applied only to certificate-retry requests.
            this.sslSocketFactory = SslUtils.getSslSocketFactory(baseConfig.getCertificate(),
                    baseConfig.getKeyStore(), baseConfig.getKeyPassword());
        }
        // Built once here. Per-request clients derive from it with newBuilder, which shares its
        // connection pool and dispatcher.
        mClient = createClientBuilder(baseConfig).build();
    }

    protected OkHttpClient.Builder createClientBuilder(HttpManager.Builder mBuilder) {
        OkHttpClient.Builder mClientBuilder = new OkHttpClient.Builder();
        // A fresh DefaultRetryPolicy supplies the baseline timeouts in milliseconds; requests with
        // a non-default policy override them later.
        DefaultRetryPolicy policy = new DefaultRetryPolicy();
        mClientBuilder.readTimeout(policy.getReadTimeout(), TimeUnit.MILLISECONDS);
        mClientBuilder.connectTimeout(policy.getConnectTimeout(), TimeUnit.MILLISECONDS);
        mClientBuilder.writeTimeout(policy.getWriteTimeout(), TimeUnit.MILLISECONDS);
        // No cookies are stored or sent automatically, so any cookie must arrive through request
        // headers.
        mClientBuilder.cookieJar(CookieJar.NO_COOKIES);
        if (HttpLog.DEBUG) {
            // A factory creates a new listener per call, because OkHttpEventListener keeps its
            // timings in instance fields.
            mClientBuilder.eventListenerFactory(
                    new EventListener.Factory() {
                        @Override
                        public EventListener create(Call call) {
                            return new OkHttpEventListener();
                        }
                    }
            );
        }

        ConnectionPool connectionPool = new ConnectionPool();
        Version.userAgent();

        mClientBuilder.connectionPool(connectionPool);
        // As a network interceptor, this runs after OkHttp has added its default headers and while
        // a connection is live. That makes both the default User-Agent and the socket visible
        // here.
        mClientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();

                Request.Builder requestBuilder = originalRequest.newBuilder();
                // drop the User-Agent that OkHttp added by default
                if (originalRequest.header(USER_AGENT).contains(DEFAULT_VALUE)) {
                    requestBuilder.removeHeader(USER_AGENT);
                }

                if (originalRequest.header("wsc_header") != null) {
                    Socket socket = null;
                    if (chain.connection() != null) {
                        socket = chain.connection().socket();
                    }
                    HttpUrl.Builder builder = originalRequest.url().newBuilder();
                    if (socket != null) {
                        builder.addQueryParameter("wsc_sp", String.valueOf(socket.getLocalPort()));
                        builder.addQueryParameter("wsc_iip", socket.getLocalAddress().getHostAddress());
                    } else {
                        builder.addQueryParameter("wsc_sp", "");
                        builder.addQueryParameter("wsc_iip", "");
                    }
                    requestBuilder.url(builder.build())
                            .removeHeader("wsc_header");
                }

                // TCP_NODELAY is turned on only for HTTPS sockets that lack it, so small TLS
                // writes are not held back by Nagle's algorithm. Pooled sockets keep the flag, so
                // the check avoids setting it again.
                if (chain.connection() != null) {
                    Socket socket = chain.connection().socket();
                    if (socket != null && !socket.getTcpNoDelay()) {
                        if (originalRequest.url().isHttps()) {
                            if (HttpLog.DEBUG) {
                                HttpLog.log("enable tcp no delay. url = " + originalRequest.url());
                            }
                            socket.setTcpNoDelay(true);
                        }
                    }
                }

                // The request is rebuilt from requestBuilder so the User-Agent and URL changes
                // take effect; proceeding with the original request would discard them.
                Request newRequest = requestBuilder.build();

                return chain.proceed(newRequest);
            }
        });

        // Verbose network logging is added only when debug is on and VERBOSE is loggable for the
        // tag.
        if (HttpLog.DEBUG && Log.isLoggable(HttpLog.TAG, Log.VERBOSE)) {
            mClientBuilder.addNetworkInterceptor(new LoggingInterceptor());
        }

        // Reads Android's global proxy setting. A null host or a non-positive port means none is
        // set, and OkHttp's default proxy selection stays in place.
        if (mBuilder.useSystemProxy) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();

            if (host != null && port > 0) {
                HttpLog.log("System default proxy configuration: host=%s, port=%d", host, port);

                SocketAddress sa = new InetSocketAddress(host, port);
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
                mClientBuilder.proxy(proxy);
            }
        }

        // A builder-wide DNS policy applies to every request. A request with its own policy
        // replaces it on a derived client.
        if (mBuilder.getDnsPolicy() != null) {
            DnsAdapter dns = new DnsAdapter();
            dns.setPolicy(mBuilder.getDnsPolicy());
            mClientBuilder.dns(dns);
        }

        return mClientBuilder;
    }

    @Override
    public ResponseMeta performRequest(final org.velreren.net.Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureException {

        if (HttpLog.DEBUG) {
            request.addMarker("is anti dns hijack request:" + request.getRetryPolicy().isAntiDnsHijack());
        }

        OkHttpClient client;
        // The shared client is used only when the request changes no client setting. Otherwise a
        // derived client is built for this call, which leaves mClient untouched for concurrent
        // requests.
        if (request.getDnsPolicy() == null && request.isDefaultRetryPolicy() && request.getRequestModifier() == null) {
            client = this.mClient;
        } else {
            OkHttpClient.Builder builder = this.mClient.newBuilder();
            if (request.getDnsPolicy() != null) {
                DnsAdapter dns = new DnsAdapter();
                dns.setPolicy(request.getDnsPolicy());
                builder.dns(dns);
            }

            if (!request.isDefaultRetryPolicy()) {
                builder.readTimeout(request.getRetryPolicy().getReadTimeout(), TimeUnit.MILLISECONDS);
                builder.connectTimeout(request.getRetryPolicy().getConnectTimeout(), TimeUnit.MILLISECONDS);
                builder.writeTimeout(request.getRetryPolicy().getWriteTimeout(), TimeUnit.MILLISECONDS);

                // The anti-hijack lookup goes through the HTTP DNS resolver instead of the system.
                // Any failure yields an empty list, which OkHttp reports as an unknown host
                // without falling back to system DNS. It is installed after any request DnsPolicy,
                // so it replaces that adapter.
                if (request.getRetryPolicy().isAntiDnsHijack()) {
                    builder.dns(new Dns() {
                        @Override
                        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                            if (hostname == null) {
                                throw new UnknownHostException("hostname == null");
                            }

                            String ip = null;
                            try {
                                ip = httpDns.resolve(hostname);
                            } catch (Exception e) {
                                // resolution failed, no address is returned
                            }

                            if (HttpLog.DEBUG) {
                                request.addMarker("dns loop up ip:" + (ip == null ? "null" : ip));
                            }

                            List<InetAddress> addresses = new ArrayList<InetAddress>();

                            if (!TextUtils.isEmpty(ip)) {
                                addresses.add(InetAddress.getByName(ip));
                            }

                            return addresses;
                        }

                    });
                }


                // Only one recovery applies per attempt, in this priority order: certificate retry
                // (only when a socket factory exists), then fallback to plain HTTP, then timeout
                // retry with HTTP.
                if (request.getRetryPolicy().isCertificateRetry() && sslSocketFactory != null) {
                    request.addMarker("certificate retry");
                    builder.sslSocketFactory(sslSocketFactory);
                } else if (request.getRetryPolicy().isFallbackToHttp() && request.getUrl().startsWith("https")) {
                    request.addMarker("fallback to http retry");
                    final String newURl = "http" + request.getUrl().substring("https".length());
                    request.setUrl(newURl);
                } else if (request.getRetryPolicy().isTimeoutRetryWithHttp() && request.getUrl().startsWith("https")) {
                    request.addMarker("Timeout, retry with http");
                    final String newUrl = "http" + request.getUrl().substring("https".length());
                    request.setUrl(newUrl);
                }
            }

            if (request.getRequestModifier() != null) {
                // The rewriter runs as a network interceptor, so the RequestModifier sees the
                // final headers and may change URL, query, POST body and headers.
                addRequestRewriter(builder, request);
            }
            client = builder.build();
        }

        Request.Builder okHttpRequestBuilder = new Request.Builder();
        Map<String, String> headers = request.getHeaders();
        // Request headers are added first, then the additional ones. addHeader does not replace,
        // so a name present in both maps is sent twice.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }

        // Sets the method and body; an unknown method throws IllegalStateException.
        applyMethod(okHttpRequestBuilder, request);

        try {
            // ServerOverride.apply maps the URL before it is parsed; an unparsable URL makes url()
            // throw IllegalArgumentException.
            okHttpRequestBuilder.url(ServerOverride.apply(request.getUrl()));

            Request okHttpRequest = okHttpRequestBuilder.build();
            Call okHttpCall = client.newCall(okHttpRequest);
            request.addMarker("okhttp3 request start...");
            // execute blocks the calling thread until the response headers arrive; the body is not
            // read here.
            Response okHttpResponse = okHttpCall.execute();
            request.addMarker("okhttp3 request end.");

            ResponseBody body = okHttpResponse.body();
            ResponseMeta entity = new ResponseMeta(okHttpResponse.code());
            // The open body stream is handed to the caller through ResponseMeta, and the caller
            // must close it. contentLength is -1 when the length is unknown.
            entity.stream = body.byteStream();
            entity.contentLength = body.contentLength();
            // headers keeps one value per case-insensitive name, while multiHeaders keeps every
            // value.
            entity.headers = headersToMap(okHttpResponse.headers());
            entity.setProtocol(okHttpResponse.protocol());
            entity.setSchemeFromRequest(okHttpRequest);
            entity.multiHeaders = okHttpResponse.headers().toMultimap();

            return entity;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | IllegalArgumentException e) {
            if (HttpLog.DEBUG) {
                HttpLog.log("throw exception " + request.getUrl());
                throw e;
            } else {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /**
     * Adds a network interceptor only to this request's derived client, so other requests are
     * never rewritten.
     */
    private void addRequestRewriter(OkHttpClient.Builder builder, final org.velreren.net.Request<?> request) {

        builder.addNetworkInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request okhttpRequest = chain.request();
                Request newRequest = RequestRewriter.rewrite(okhttpRequest, request);
                return chain.proceed(newRequest);
            }
        });


    }

    private static void applyMethod(Request.Builder builder, org.velreren.net.Request<?> request)
            throws IOException, AuthFailureException {
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case DELETE:
                builder.delete();
                break;
            case POST:
                builder.post(buildRequestBody(request));
                break;
            case PUT:
                builder.put(buildRequestBody(request));
                break;
            case HEAD:
                builder.head();
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody buildRequestBody(org.velreren.net.Request r) throws AuthFailureException {
        // Returns null when the request has no body.
        return r.getBody() != null ? r.getBody().toRequestBody() : null;
    }

    /**
     * A TreeMap with CASE_INSENSITIVE_ORDER makes lookups ignore case. For a repeated header the
     * later value overwrites the earlier one, e.g. two Set-Cookie lines leave only the last.
     */
    protected static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            if (name != null) {
                result.put(name, value);
            }
        }
        return result;
    }
}
