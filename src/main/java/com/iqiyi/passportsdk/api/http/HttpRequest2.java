/*
 * Describes one network request for an HttpProxy to send. It carries the URL, method code,
 * headers, form and file parameters, parser, callback, expected response class, retry count,
 * timeout and an async flag. Instances come only from create(), which fixes the response type; the
 * fluent setters then fill the rest, each returning the same object. Getters hand the values back
 * to the sender, and getParser supplies a pass-through parser when none was set.
 */
package com.iqiyi.passportsdk.api.http;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求
 *
 * @param <T> 期望的响应Bean类型
 */
public class HttpRequest2<T> {

    /**
     * Public constants for response JSON handling; nothing in this class reads them.
     */
    public static final String JSON_A00000 = "A00000";
    public static final String JSON_CODE = "code";
    public static final String JSON_DATA = "data";
    /**
     * False unless enableAsync is called, and no method sets it back to false.
     */
    private boolean async;

    private String url;
    /**
     * Stays 0 unless setMethod is called.
     */
    private int method;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Map<String, Object> fileParams;
    private ResponseParser parser;
    private HttpCallback callback;
    private Class<T> responseType;
    /**
     * maxRetry and timeout both default to 0 when never set; no unit is fixed in this class.
     */
    private int maxRetry;
    private int timeout;

    /**
     * Private so requests can only be built through create, which records the response type.
     */
    private HttpRequest2(){}

    public static <T> HttpRequest2<T> create(Class<T> type) {
        HttpRequest2<T> r = new HttpRequest2<>();
        r.responseType = type;
        return r;
    }

    public HttpRequest2<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest2<T> setMethod(int method) {
        this.method = method;
        return this;
    }

    public HttpRequest2<T> setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public HttpRequest2<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpRequest2<T> setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest2<T> setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public HttpRequest2<T> setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpRequest2<T> enableAsync() {
        this.async = true;
        return this;
    }

    /* GETTERS */

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }


    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public ResponseParser getParser() {
        // Built on the first call and stored, so later calls return the same parser object.
        if (parser == null) {
            parser = new ResponseParser() {
                @Override
                public Object parse(JSONObject json) {
                    // The default parse returns its input JSONObject unchanged.
                    return passThrough(json);
                }

                public JSONObject passThrough(JSONObject json) {
                    return json;
                }
            };
        }
        return parser;
    }

    /**
     * Typed to T on the way in, but the field is raw, so getCallback returns an unparameterized
     * HttpCallback.
     */
    public HttpRequest2<T> setCallback(HttpCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public HttpCallback getCallback() {
        return this.callback;
    }

    public Class<T> getResponseType() {
        return responseType;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isAsync() {
        return this.async;
    }

    public Map<String, Object> getFileParams() {
        return fileParams;
    }

    public HttpRequest2<T> setFileParams(Map<String, Object> fileParams) {
        this.fileParams = fileParams;
        return this;
    }

    @Override
    public String toString() {
        // Only URL, headers and params are printed; method, file params, parser and callback are
        // left out.
        return "HttpRequest{" +
                "u='" + url + '\'' +
                ", h=" + headers +
                ", p=" + params +
                '}';
    }


}
