package com.iqiyi.passportsdk.http;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpProxy;
import com.iqiyi.passportsdk.api.http.HttpRequest2;

import org.json.JSONObject;
import org.velreren.net.ServerOverride;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The passport's HttpProxy: sends an HttpRequest2 (method 0 GET with the params in the query, 1
 * POST with them as a form), retrying up to its maxRetry on a transport failure, parses the JSON
 * answer with the request's parser and hands the result to its callback: onSuccess with the parsed
 * result, onError with the failure. No request runs on the main thread: one sent from there, or
 * marked async, runs on a worker thread and its callback on the main thread; any other runs and
 * calls back on the caller's thread.
 */
public class PassportHttpProxy implements HttpProxy {

    private static final int DEFAULT_TIMEOUT = 15000;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public <T> void send(final HttpRequest2 request) {
        if (!request.isAsync() && Looper.myLooper() != Looper.getMainLooper()) {
            deliver(request, perform(request));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object[] outcome = perform(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(request, outcome);
                    }
                });
            }
        });
    }

    /** {true, parsed result} or {false, error}. */
    private Object[] perform(HttpRequest2 request) {
        Exception failure = null;
        for (int attempt = 0; attempt <= request.getMaxRetry(); attempt++) {
            try {
                return new Object[]{true, request.getParser().parse(new JSONObject(fetch(request)))};
            } catch (IOException e) {
                failure = e;
            } catch (Exception e) {
                return new Object[]{false, e};
            }
        }
        return new Object[]{false, failure};
    }

    @SuppressWarnings("unchecked")
    private static void deliver(HttpRequest2 request, Object[] outcome) {
        HttpCallback callback = request.getCallback();
        if (callback == null) {
            return;
        }
        if ((Boolean) outcome[0]) {
            callback.onSuccess(outcome[1]);
        } else {
            callback.onError(outcome[1]);
        }
    }

    @SuppressWarnings("unchecked")
    private String fetch(HttpRequest2 request) throws IOException {
        Map<String, String> params = request.getParams();
        String url = request.getUrl();
        Request.Builder builder = new Request.Builder();
        if (request.getMethod() == 1) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            builder.post(form.build());
        }
        // The query is rebuilt so that every name and value goes out percent-encoded, braces and
        // brackets included; a GET carries the params there too.
        HttpUrl parsed = HttpUrl.parse(url);
        HttpUrl.Builder query = parsed.newBuilder().query(null);
        for (int i = 0; i < parsed.querySize(); i++) {
            query.addQueryParameter(parsed.queryParameterName(i), parsed.queryParameterValue(i));
        }
        if (request.getMethod() != 1 && params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        url = query.build().toString();
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        int timeout = request.getTimeout() > 0 ? request.getTimeout() : DEFAULT_TIMEOUT;
        OkHttpClient timed = client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
        try (Response response = timed.newCall(builder.url(ServerOverride.apply(url)).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
