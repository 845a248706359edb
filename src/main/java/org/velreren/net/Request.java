/*
 * Holds one HTTP request's method, URL, headers, parameters, body, converter, retry policy, DNS
 * policy and modifier, all fixed when Builder.build calls the constructor. The constructor decides
 * once where the parameters go: into the URL's query, or left for getBody to send as a form.
 * HttpManager reads the URL, retry policy and body through the getters, calls convert and
 * isSuccessData on the answer, and logs retries through addMarker. The retry policy is made per
 * request and keeps its count, so sending the same object again continues the earlier attempts.
 */
package org.velreren.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.velreren.net.body.BaseBody;
import org.velreren.net.body.BodyProvider;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.dns.DnsPolicy;
import org.velreren.net.retry.DefaultRetryPolicy;
import org.velreren.net.stack.RequestModifier;

/**
 * A request of the network stack, answered with a T made by its converter. Built by Builder and
 * sent by sendRequest. Parameters go into the body of a POST or PUT (url-encoded form) and into
 * the query of the other methods; a body given to the builder takes the place of the form.
 */
public class Request<T> {

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    /**
     * The same encoding serves both the query and the form body.
     */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final Method method;
    private String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final BodyProvider bodyProvider;
    private final ResponseConverter<T> converter;
    private final DefaultRetryPolicy retryPolicy;
    private final DnsPolicy dnsPolicy;
    private final RequestModifier requestModifier;

    Request(Builder<T> builder) {
        this.method = builder.method;
        this.headers = builder.headers;
        // The builder's maps are kept as they are, not copied. Adding to the builder after build
        // changes this request's headers and form, but not a URL already built.
        this.params = builder.params;
        this.bodyProvider = builder.body;
        this.converter = builder.converter;
        // With retryOnFailure off there are no retries, whatever maxRetry says. With it on and the
        // default maxRetry of 1, a request gets two attempts in all.
        this.retryPolicy = new DefaultRetryPolicy(builder.connectTimeout, builder.readTimeout,
                builder.writeTimeout, builder.retryOnFailure ? builder.maxRetry : 0);
        this.dnsPolicy = builder.dnsPolicy;
        this.requestModifier = builder.requestModifier;
        String url = builder.url;
        if (!params.isEmpty() && (bodyProvider != null || (method != Method.POST && method != Method.PUT))) {
            // The encoded form is plain ASCII, so decoding it with the platform charset gives the
            // same text.
            url += (url.contains("?") ? "&" : "?") + new String(encodeParameters(params, getParamsEncoding()));
        }
        this.url = url;
    }

    public void sendRequest(IHttpCallback<T> callback) {
        HttpManager.getInstance().sendRequest(this, callback);
    }

    public void addMarker(String marker) {
        // Writes only when HttpLog.DEBUG is on.
        HttpLog.log("%s [%s]", marker, url);
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isDefaultRetryPolicy() {
        return retryPolicy.isDefault();
    }

    public DnsPolicy getDnsPolicy() {
        return dnsPolicy;
    }

    public RequestModifier getRequestModifier() {
        return requestModifier;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * The body given to the builder, else the parameters as a form for POST and PUT, else null.
     */
    public BodyProvider getBody() {
        // When a body was given, or the method is not a form method, the builder's body is
        // returned, and it may be null.
        if (bodyProvider != null || (method != Method.POST && method != Method.PUT)) {
            return bodyProvider;
        }
        // A new body is made on each call and reads the shared params map as it is at that moment.
        return new BaseBody<Map<String, String>>() {
            {
                body = params;
                charset = getParamsEncoding();
            }

            @Override
            public RequestBody toRequestBody() {
                return RequestBody.create(MediaType.parse(getContentType()), encodeParameters(body, charset));
            }
        };
    }

    /**
     * Keys and values are form-encoded in the map's order and joined by '&'; the Builder's
     * LinkedHashMap keeps insertion order. Example: {a=1, b=x y} gives "a=1&b=x+y", and an empty
     * map gives an empty array.
     */
    public byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), paramsEncoding)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return encoded.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException e) {
            // With the default UTF-8 this cannot happen, since that encoding is always supported.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, e);
        }
    }

    T convert(byte[] data, String charsetName) throws Exception {
        // Without a converter the result is null and, by isSuccessData, still counts as success.
        return converter == null ? null : converter.convert(data, charsetName);
    }

    boolean isSuccessData(T data) {
        return converter == null || converter.isSuccessData(data);
    }

    public static class Builder<T> {
        String url;
        Method method = Method.GET;
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> params = new LinkedHashMap<String, String>();
        BodyProvider body;
        ResponseConverter<T> converter;
        boolean retryOnFailure;
        int maxRetry = 1;
        int connectTimeout = DefaultRetryPolicy.DEFAULT_CONNECT_TIMEOUT_MS;
        int readTimeout = DefaultRetryPolicy.DEFAULT_READ_TIMEOUT_MS;
        int writeTimeout = DefaultRetryPolicy.DEFAULT_WRITE_TIMEOUT_MS;
        boolean shouldCache = true;
        DnsPolicy dnsPolicy;
        RequestModifier requestModifier;

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        public Builder<T> parser(ResponseConverter<T> converter) {
            this.converter = converter;
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            // A repeated name replaces the earlier value, so each header carries one value.
            headers.put(name, value);
            return this;
        }

        public Builder<T> addParam(String name, String value) {
            // Null is stored as "", because URL-encoding a null value would fail.
            params.put(name, value == null ? "" : value);
            return this;
        }

        public Builder<T> body(BodyProvider body) {
            this.body = body;
            return this;
        }

        public Builder<T> retryOnFailure(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
            return this;
        }

        public Builder<T> maxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        public Builder<T> connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder<T> readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * The stack keeps no response cache, so this only records the wish.
         */
        public Builder<T> disableCache() {
            this.shouldCache = false;
            return this;
        }

        public Builder<T> dnsPolicy(DnsPolicy dnsPolicy) {
            this.dnsPolicy = dnsPolicy;
            return this;
        }

        public Builder<T> requestModifier(RequestModifier requestModifier) {
            this.requestModifier = requestModifier;
            return this;
        }

        /**
         * responseType is not used and only fixes T at the call site. url must be set first, or
         * the constructor fails on a null URL whenever parameters are present.
         */
        public Request<T> build(Class<T> responseType) {
            return new Request<T>(this);
        }
    }
}
