package com.iqiyi.passportsdk.http;

import android.os.Looper;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpProxy;
import com.iqiyi.passportsdk.api.http.HttpRequest2;

import org.json.JSONObject;
import org.velreren.net.HttpManager;
import org.velreren.net.Request;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.ResponseConverter;
import org.velreren.net.exception.HttpException;
import org.velreren.net.multipart.MultipartRequest;

import java.io.File;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * The passport's HttpProxy over the app's network stack (HttpManager, which must be initialised):
 * an HttpRequest2 becomes a Request (method 0 GET with the params in the query, 1 POST with them
 * as a form, its file params as a multipart body of files and texts; its headers, timeout and
 * maxRetry), the JSON answer goes through the request's parser,
 * and the callback gets onSuccess with the parsed result or onError with the failure. No request
 * runs on the main thread: one sent from there, or marked async, runs on the stack's workers and
 * calls back on the main thread; any other runs and calls back on the caller's thread.
 */
public class PassportHttpProxy implements HttpProxy {

    /**
     * Any non-null JSON object counts as success, whatever code it holds. Result codes are left to
     * the request's parser.
     */
    private static final ResponseConverter<JSONObject> JSON = new ResponseConverter<JSONObject>() {
        @Override
        public JSONObject convert(byte[] data, String charsetName) throws Exception {
            // A body that is not a JSON object throws here.
            return new JSONObject(new String(data, charsetName));
        }

        @Override
        public boolean isSuccessData(JSONObject data) {
            return data != null;
        }
    };

    /**
     * Runs synchronously only off the main thread. A sync request made on the main thread is sent
     * async instead, because Android forbids network calls there.
     */
    @Override
    public <T> void send(final HttpRequest2 request) {
        Request<JSONObject> netRequest = toNetRequest(request);
        if (!request.isAsync() && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // Decodes as UTF-8 whatever charset the response names. A failed request or a
                // failed decode goes to onError.
                JSONObject json = JSON.convert(HttpManager.getInstance().performRequest(netRequest).data, "UTF-8");
                deliver(request, json, null);
            } catch (Exception e) {
                deliver(request, null, e);
            }
            // Returns so the request is not sent a second time async.
            return;
        }
        netRequest.sendRequest(new IHttpCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deliver(request, response, null);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                deliver(request, null, e);
            }
        });
    }

    /**
     * The parser runs before the callback check, so a request without a callback still gets
     * parsed. On error the parser is not called. Only a RuntimeException from the parser becomes
     * onError; an Error propagates.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(HttpRequest2 request, JSONObject json, Exception error) {
        HttpCallback callback = request.getCallback();
        Object result = null;
        if (error == null) {
            try {
                result = request.getParser().parse(json);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        // Without a callback, the result or error is dropped.
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onSuccess(result);
        } else {
            callback.onError(error);
        }
    }

    /**
     * Any method other than 1 is sent as GET. A maxRetry of 0 or less turns retrying off.
     */
    @SuppressWarnings("unchecked")
    private static Request<JSONObject> toNetRequest(HttpRequest2 request) {
        Request.Builder<JSONObject> builder = new Request.Builder<JSONObject>()
                .url(encodeQuery(request.getUrl()))
                .method(request.getMethod() == 1 ? Request.Method.POST : Request.Method.GET)
                .parser(JSON)
                .retryOnFailure(request.getMaxRetry() > 0)
                .maxRetry(request.getMaxRetry());
        // A timeout of 0 or less keeps the stack's default. One value serves both connect and
        // read.
        if (request.getTimeout() > 0) {
            builder.connectTimeout(request.getTimeout()).readTimeout(request.getTimeout());
        }
        Map<String, String> params = request.getParams();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty parameter, not left out.
                builder.addParam(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        Map<String, Object> fileParams = request.getFileParams();
        if (fileParams != null) {
            MultipartRequest.Builder multipart = new MultipartRequest.Builder();
            for (Map.Entry<String, Object> e : fileParams.entrySet()) {
                // A File goes as a file part under its own file name. Any other value goes as its
                // text.
                if (e.getValue() instanceof File) {
                    multipart.addFile(e.getKey(), ((File) e.getValue()).getName(), (File) e.getValue());
                } else {
                    multipart.addText(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            builder.body(multipart.build());
        }
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        return builder.build(JSONObject.class);
    }

    /** The URL with every query name and value percent-encoded, braces and brackets included. */
    private static String encodeQuery(String url) {
        // A URL HttpUrl cannot parse, or one without a query, is sent as given but trimmed.
        HttpUrl parsed = HttpUrl.parse(url.trim());
        if (parsed == null || parsed.querySize() == 0) {
            return url.trim();
        }
        // query(null) drops the old query so the loop can rebuild it.
        HttpUrl.Builder query = parsed.newBuilder().query(null);
        // Each name and value is decoded, then encoded again, so "%7B" stays "%7B" and a raw "{"
        // becomes "%7B". Order and repeated names are kept.
        for (int i = 0; i < parsed.querySize(); i++) {
            query.addQueryParameter(parsed.queryParameterName(i), parsed.queryParameterValue(i));
        }
        return query.build().toString();
    }
}
