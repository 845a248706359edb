/*
 * A Fresco network fetcher built on OkHttp. It passes the client's dispatcher executor to the
 * parent so fetches run on OkHttp's own threads, and it keeps the client and socket factory in
 * fields.
 */
package org.velreren.basecore.imageloader.impl.fresco;

import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public class QYNetworkRetryFetcher extends OkHttpNetworkFetcher {
    private static final String TAG = "QYNetworkRetryFetcher";
    private SSLSocketFactory sslSocketFactory;
    private OkHttpClient client;
    private OkHttpClient spareClient;

    public QYNetworkRetryFetcher(final OkHttpClient okHttpClient, final SSLSocketFactory sslSocketFactory) {
        super(okHttpClient, okHttpClient.dispatcher().executorService());
        this.sslSocketFactory = sslSocketFactory;
        this.client = okHttpClient;
        this.spareClient = null;
    }

}
