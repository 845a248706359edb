/*
 * Pairs an OkHttp request with the library request it came from. It caches the URL string, the
 * parsed Uri and the method when built, and builds the POST parameter maps only when a getter
 * first asks for them.
 */
package org.velreren.net.stack.okhttp;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestInfo {
    private String url;
    private Uri uri;

    private String method;
    private Map<String, String> headers;
    private Map<String, String> postParams;
    private Map<String, String> queryParams;
    private Map<String, String> bodyParams;
    private Map<String, String> extraParams;
    /**
     * Kept apart from postParams so that edits made through getPostParams never change the
     * original values.
     */
    private Map<String, String> originalParams;

    private okhttp3.Request okRequest;
    private org.velreren.net.Request request;

    RequestInfo(okhttp3.Request okhttpRequest, org.velreren.net.Request request) {

        reset(okhttpRequest, request);
    }

    private void reset(okhttp3.Request okhttpRequest, org.velreren.net.Request request) {
        this.okRequest = okhttpRequest;
        this.request = request;

        this.url = okhttpRequest.url().toString();
        this.uri = Uri.parse(url);
        this.method = okhttpRequest.method();
        // Clearing the cached maps makes the next getter rebuild them from the new request.
        this.postParams = null;
        this.bodyParams = null;
        this.originalParams = null;
    }

    public String getUrl() {
        return this.url;
    }


    /**
     * @return the POST parameters of the original request, read-only
     */
    public Map<String, String> getOriginalParams() {

        if (originalParams == null)
            originalParams = extractPostParams(request);

        // Only the view is read-only; the cached map underneath is built once and reused.
        return Collections.unmodifiableMap(originalParams);
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    public Map<String, String> getQueryParams() {
        return this.queryParams;
    }

    /**
     * @return the post parameter
     */
    public Map<String, String> getPostParams() {
        // Returns the cached map itself, so a caller's changes persist across later calls.
        if (postParams == null)
            postParams = extractPostParams(request);

        return postParams;
    }

    private Map<String, String> extractPostParams(final org.velreren.net.Request request) {

        Map<String, String> parameters = new HashMap<>();

        // A GET request, or a POST with null params, yields an empty map rather than null.
        if (request.getMethod().equals(org.velreren.net.Request.Method.POST) && request.getParams() != null) {
            parameters.putAll(request.getParams());
        }

        return parameters;
    }

}
