/*
 * Runs the requests built by Request. sendRequest hands each one to a cached thread pool.
 * performRequest drives the HttpStack in a loop until a 2xx answer comes back or the request's
 * DefaultRetryPolicy refuses another attempt. readAll copies the body through pooled buffers, and
 * the outcome reaches the callback through a Handler on the main looper. init must come first,
 * because before it both paths fail with "not initialized". Every init replaces the stack, while
 * the thread pool is made only once.
 */
package org.velreren.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;

import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.dns.DnsPolicy;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.exception.HttpException;
import org.velreren.net.pool.ByteArrayPool;
import org.velreren.net.pool.PooledByteArrayOutputStream;
import org.velreren.net.response.NetworkResponse;
import org.velreren.net.response.ResponseMeta;
import org.velreren.net.stack.HttpStack;
import org.velreren.net.stack.okhttp.OkHttpStackFactory;

/**
 * The network stack's entry: init builds the HttpStack from the Builder's settings; requests run
 * on its worker threads, are retried as their retry policy says, and their results are delivered
 * on the main thread.
 */
public class HttpManager {

    private static final HttpManager sInstance = new HttpManager();

    private final ByteArrayPool bytePool = new ByteArrayPool(4096);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that worker threads see the stack that init set on another thread.
     */
    private volatile HttpStack stack;
    private ExecutorService executor;

    public static HttpManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, Builder builder) {
        // The application context is passed so that the stack holds no activity.
        stack = new OkHttpStackFactory().createStack(context.getApplicationContext(), builder);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public boolean isInitialized() {
        return stack != null;
    }

    <T> void sendRequest(final Request<T> request, final IHttpCallback<T> callback) {
        // Even without init, the error goes through the callback on the main thread and is not
        // thrown.
        if (executor == null) {
            deliver(callback, null, new HttpException("HttpManager is not initialized"));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                HttpException error = null;
                try {
                    NetworkResponse response = performRequest(request);
                    // The converter may throw. That is caught below and turned into an
                    // HttpException.
                    result = request.convert(response.data, charsetOf(response.headers));
                    // A result the converter rejects becomes an error, and onErrorResponse then
                    // gets only the error, not the result.
                    if (!request.isSuccessData(result)) {
                        error = new HttpException("unsuccessful data from " + request.getUrl());
                    }
                } catch (HttpException e) {
                    error = e;
                } catch (Exception e) {
                    error = new HttpException(e);
                }
                // A worker that fails never throws out of run(): each outcome, good or bad, ends
                // here.
                deliver(callback, result, error);
            }
        });
    }

    /**
     * Sends the request on the calling thread, retrying while its retry policy allows, and reads
     * the whole answer. A status outside 2xx is an HttpException.
     */
    public NetworkResponse performRequest(Request<?> request) throws HttpException {
        if (stack == null) {
            throw new HttpException("HttpManager is not initialized");
        }
        while (true) {
            long start = SystemClock.elapsedRealtime();
            try {
                ResponseMeta meta = stack.performRequest(request, Collections.<String, String>emptyMap());
                // The body is read fully before the status check, so the stream of an error answer
                // is drained and closed too.
                byte[] data = readAll(meta.stream);
                // Only 200–299 pass. For example, a 404 or 500 throws an HttpException that is not
                // retried, because the retry catch below takes only IOException.
                if (meta.statusCode < 200 || meta.statusCode > 299) {
                    throw new HttpException("HTTP " + meta.statusCode + " from " + request.getUrl());
                }
                return new NetworkResponse(meta.statusCode, data, meta.headers,
                        meta.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED,
                        SystemClock.elapsedRealtime() - start, meta.scheme, meta.protocolVersion,
                        meta.multiHeaders);
            } catch (IOException e) {
                // The policy counts attempts and records how the next one should be made. When
                // retries run out, the IOException is wrapped and ends the loop; otherwise the
                // loop sends again.
                if (!request.getRetryPolicy().retry(e)) {
                    throw new HttpException(e);
                }
                request.addMarker("retry after " + e);
            } catch (AuthFailureException e) {
                // Authentication failures are never retried.
                throw new HttpException(e);
            }
        }
    }

    private byte[] readAll(InputStream in) throws IOException {
        // The output and the 1024-byte read buffer both come from the shared pool. The finally
        // block returns the buffer and closes the output.
        PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(bytePool, 0);
        byte[] buffer = bytePool.getBuf(1024);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
            bytePool.returnBuf(buffer);
            out.close();
        }
    }

    private static String charsetOf(Map<String, String> headers) {
        // A missing header becomes the text "null", which does not parse as a media type, so UTF-8
        // applies. For example, "text/html; charset=GBK" gives GBK.
        MediaType type = headers == null ? null : MediaType.parse(String.valueOf(headers.get("Content-Type")));
        return type != null && type.charset() != null ? type.charset().name() : "UTF-8";
    }

    private <T> void deliver(final IHttpCallback<T> callback, final T result, final HttpException error) {
        if (callback == null) {
            return;
        }
        // Posting to the main looper runs callbacks on the UI thread, in the order the workers
        // finished.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onErrorResponse(error);
                } else {
                    callback.onResponse(result);
                }
            }
        });
    }

    /**
     * Settings of the stack: the cache folder, the certificates trusted when a request retries
     * with them, a client key store, the DNS policy and the use of the system proxy.
     */
    public static class Builder {
        /**
         * The only setting that is changed by assigning the field directly rather than through a
         * method.
         */
        public boolean useSystemProxy = true;
        private File cacheDir;
        private final List<InputStream> certificates = new ArrayList<InputStream>();
        private InputStream keyStore;
        private String keyPassword;
        private DnsPolicy dnsPolicy;

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder addCertificate(InputStream certificate) {
            certificates.add(certificate);
            return this;
        }

        public InputStream[] getCertificate() {
            // Returns null, not an empty array, when no certificate was added.
            return certificates.isEmpty() ? null : certificates.toArray(new InputStream[0]);
        }

        public InputStream getKeyStore() {
            return keyStore;
        }

        public String getKeyPassword() {
            return keyPassword;
        }

        public DnsPolicy getDnsPolicy() {
            return dnsPolicy;
        }
    }
}
