/*
 * Describes one HTTP request. It is assembled with the nested Builder, copied field by field into
 * an HttpRequest, and handed to HttpManager's executor by execute(). The Builder starts with GET
 * and an empty header map. build() requires a generic type and otherwise accepts whatever was set.
 * The fields are package-private, so other classes in this package read them directly.
 */
package com.velreren.net.adapter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest<T> {

    String url = null;
    Map<String, String> headers = null;
    Method method = null;
    Map<String, String> params = null;
    PostBody body = null;
    int timeout = 0;
    int readTimeout = 0;
    int retryCount = 0;
    int retryDelay = 0;

    boolean autoAddCommonParams = false;
    boolean autoAddNetSecParams = false;
    Class<T> genericType = null;
    ResponseParser<T> parser = null;
    Map<String, Object> extras = null;
    ResponseCallback callback = null;
    boolean useCache = false;
    Object tag = null;

    /**
     * References are copied, not contents: the headers, params and extras maps are the builder's
     * own objects, so changing the builder after build() changes this request too. useCache and
     * tag are not set here and keep false and null.
     */
    public HttpRequest(Builder<T> builder) {
        this.url = builder.url;
        this.headers = builder.headers;
        this.method = builder.method;
        this.params = builder.params;
        this.body = builder.body;
        this.timeout = builder.timeout;
        this.readTimeout = builder.readTimeout;
        this.retryCount = builder.retryCount;
        this.retryDelay = builder.retryDelay;

        this.autoAddCommonParams = builder.autoAddCommonParams;
        this.autoAddNetSecParams = builder.autoAddNetSecParams;
        this.genericType = builder.genericType;
        this.parser = builder.parser;
        this.extras = builder.extras;

        this.callback = builder.callback;
    }

    /**
     * Returns null, without running anything, when HttpManager is not yet initialized, so callers
     * must check for null before calling isSuccess().
     */
    public HttpResponse<T> execute() {
        if (HttpManager.getInstance().isInitialized()) {
            return HttpManager.getInstance().executor.execute(this);
        }
        return null;
    }

    public static class Builder<T> {
        String url = null;
        Map<String, String> headers = null;
        Method method = null;
        Map<String, String> params = null;
        PostBody body = null;
        int timeout = 0;
        int readTimeout = 0;
        int retryCount = 0;
        int retryDelay = 0;

        boolean autoAddCommonParams = false;
        boolean autoAddNetSecParams = false;
        Class<T> genericType = null;
        ResponseParser<T> parser = null;
        Map<String, Object> extras = null;
        ResponseCallback callback = null;

        /**
         * headers starts empty with an initial capacity of 3. params stays null until the first
         * addParam call.
         */
        public Builder() {
            // default
            this.method = Method.GET;
            this.headers = new HashMap<String, String>(3);
        }

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setMethod(Method method) {
            this.method = method;
            return this;
        }

        /**
         * A null or empty key is dropped silently, and a null or empty value becomes "". Example:
         * addParam("id", null) stores id="", and adding "id" again replaces the earlier value.
         */
        public Builder<T> addParam(String k, String v) {
            if (!TextUtils.isEmpty(k)) {
                if (TextUtils.isEmpty(v)) {
                    v = "";
                }
                if (this.params == null) {
                    this.params = new HashMap<String, String>();
                }
                this.params.put(k, v);
            }
            return this;
        }

        public Builder<T> setBody(PostBody body) {
            this.body = body;
            return this;
        }

        public Builder<T> setAutoAddCommonParams(boolean autoAddCommonParams) {
            this.autoAddCommonParams = autoAddCommonParams;
            return this;
        }

        public Builder<T> setAutoAddNetSecParams(boolean autoAddNetSecParams) {
            this.autoAddNetSecParams = autoAddNetSecParams;
            return this;
        }

        public Builder<T> setGenericType(Class<T> genericType) {
            this.genericType = genericType;
            return this;
        }

        /**
         * genericType is the only field checked, so a request with no url still builds. Throws
         * IllegalArgumentException when setGenericType was never called or was given null.
         */
        public HttpRequest<T> build() {
            if (genericType == null) {
                throw new IllegalArgumentException("genericType can't be null");
            }
            return new HttpRequest<T>(this);
        }
    }

    /**
     * The HTTP verbs an executor can be asked to use. The Builder defaults to GET.
     */
    public enum Method {
        /**
         * HTTP GET method
         */
        GET,

        /**
         * HTTP POST method
         */
        POST,

        /**
         * HTTP PUT method
         */
        PUT,

        /**
         * HTTP DELETE method
         */
        DELETE,

        /**
         * HTTP HEAD method
         */
        HEAD
    }
}
