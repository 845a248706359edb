/*
 * Wraps each OkHttp call in two HttpLog debug lines, one before sending and one after the answer
 * arrives, so it logs nothing unless HttpLog.DEBUG is set.
 */
package org.velreren.net.stack.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.net.HttpLog;

/**
 * Logs each request and its answer: method, URL, headers, status and time taken.
 */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime measures the whole proceed call, unaffected by changes to the wall clock.
        long start = System.nanoTime();
        HttpLog.log("--> %s %s\n%s", request.method(), request.url(), request.headers());
        Response response = chain.proceed(request);
        HttpLog.log("<-- %d %s (%d ms)\n%s", response.code(), response.request().url(),
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start), response.headers());
        return response;
    }
}
