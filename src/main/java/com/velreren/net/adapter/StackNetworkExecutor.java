/*
 * Maps an adapter HttpRequest onto a Request.Builder of org.velreren.net step by step (URL,
 * method, retries, timeouts, headers, params, the wsc_header flag, body), then performs it through
 * org.velreren.net.HttpManager. The HttpResponse it returns gets only an exception when the call
 * fails; nothing else is set on it here. The body is wrapped as a BodyProvider, so the OkHttp
 * RequestBody is built only when the stack asks for it.
 */
package com.velreren.net.adapter;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.velreren.net.Request;
import org.velreren.net.body.BodyProvider;

/**
 * Runs an adapter HttpRequest on the calling thread as a Request of org.velreren.net; a failure
 * or an HTTP error status is reported as the response's exception.
 */
class StackNetworkExecutor implements NetworkExecutor {

    /** Asks the stack to add the socket's local port and address as the wsc_sp and wsc_iip parameters. */
    private static final String NET_SECURITY_HEADER = "wsc_header";

    @Override
    public <T> HttpResponse<T> execute(HttpRequest<T> request) {
        HttpResponse<T> response = new HttpResponse<T>();
        // The method is matched by enum name, so an adapter method with no same-named
        // Request.Method makes valueOf throw IllegalArgumentException outside the try; retrying is
        // switched on only when retryCount is above 0.
        Request.Builder<T> builder = new Request.Builder<T>()
                .url(request.url)
                .method(Request.Method.valueOf(request.method.name()))
                .retryOnFailure(request.retryCount > 0)
                .maxRetry(request.retryCount);
        // A timeout of 0 or less leaves the stack's default in place.
        if (request.timeout > 0) {
            builder.connectTimeout(request.timeout);
        }
        if (request.readTimeout > 0) {
            builder.readTimeout(request.readTimeout);
        }
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // params may be null, unlike headers, which are iterated without a check.
        if (request.params != null) {
            for (Map.Entry<String, String> param : request.params.entrySet()) {
                builder.addParam(param.getKey(), param.getValue());
            }
        }
        if (request.autoAddNetSecParams) {
            builder.addHeader(NET_SECURITY_HEADER, "1");
        }
        if (request.body != null) {
            builder.body(toBodyProvider(request.body));
        }
        try {
            // Any exception, including one from build, is caught and stored on the response
            // instead of reaching the caller.
            org.velreren.net.HttpManager.getInstance().performRequest(builder.build(request.genericType));
        } catch (Exception e) {
            response.exception = e;
        }
        return response;
    }

    private static BodyProvider toBodyProvider(final PostBody<?> body) {
        return new BodyProvider() {
            @Override
            public String getCharset() {
                return body.encoding;
            }

            @Override
            public String getContentType() {
                // For contentType "application/json" and encoding "UTF-8" this gives
                // "application/json; charset=UTF-8", which toRequestBody parses as the media type.
                return body.contentType + "; charset=" + body.encoding;
            }

            @Override
            public RequestBody toRequestBody() {
                MediaType type = MediaType.parse(getContentType());
                // body.body must match bodyType; a byte array or File under another type fails
                // with ClassCastException when the stack asks for the body.
                switch (body.bodyType) {
                    case BYTE_ARRAY_BODY:
                        return RequestBody.create(type, (byte[]) body.body);
                    case POST_FILE_BODY:
                        return RequestBody.create(type, (File) body.body);
                    default:
                        // string, JSON and ready-encoded form bodies are sent as their text
                        return RequestBody.create(type, String.valueOf(body.body).getBytes(Charset.forName(body.encoding)));
                }
            }
        };
    }
}
