package org.velreren.net.retry;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Timeouts and retries of a request. Each failure that is retried sets the way the next attempt
 * is made: a host that can't be found or reached is looked up over HTTP-DNS (the local DNS may be
 * hijacked), a timeout retries over http, a TLS failure retries with the configured certificate
 * and then over http.
 */
public class DefaultRetryPolicy {

    public static final int DEFAULT_CONNECT_TIMEOUT_MS = 10000;
    public static final int DEFAULT_READ_TIMEOUT_MS = 15000;
    public static final int DEFAULT_WRITE_TIMEOUT_MS = 15000;

    private final int connectTimeout;
    private final int readTimeout;
    private final int writeTimeout;
    private final int maxRetries;
    /**
     * Retries made so far. Once a flag below is set, it stays set, except certificateRetry.
     */
    private int currentRetryCount;

    private boolean antiDnsHijack;
    private boolean certificateRetry;
    private boolean fallbackToHttp;
    private boolean timeoutRetryWithHttp;

    /**
     * No retries: the first failure ends the request.
     */
    public DefaultRetryPolicy() {
        this(DEFAULT_CONNECT_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS, DEFAULT_WRITE_TIMEOUT_MS, 0);
    }

    public DefaultRetryPolicy(int connectTimeout, int readTimeout, int writeTimeout, int maxRetries) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.maxRetries = maxRetries;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isAntiDnsHijack() {
        return antiDnsHijack;
    }

    public boolean isCertificateRetry() {
        return certificateRetry;
    }

    public boolean isFallbackToHttp() {
        return fallbackToHttp;
    }

    public boolean isTimeoutRetryWithHttp() {
        return timeoutRetryWithHttp;
    }

    /**
     * True while the default timeouts hold and no retry has changed the way of sending, so the
     * shared client can send the request.
     */
    public boolean isDefault() {
        return connectTimeout == DEFAULT_CONNECT_TIMEOUT_MS && readTimeout == DEFAULT_READ_TIMEOUT_MS
                && writeTimeout == DEFAULT_WRITE_TIMEOUT_MS && !antiDnsHijack && !certificateRetry
                && !fallbackToHttp && !timeoutRetryWithHttp;
    }

    /**
     * Records a failed attempt. Returns false when no retry is left.
     */
    public boolean retry(IOException error) {
        // With maxRetries 2, the first two failures return true and the third returns false. With
        // 0, the first failure ends the request.
        if (currentRetryCount >= maxRetries) {
            return false;
        }
        currentRetryCount++;
        // A lookup or connect failure may come from a hijacked DNS, so the next attempt uses
        // HTTP-DNS.
        if (error instanceof UnknownHostException || error instanceof ConnectException) {
            antiDnsHijack = true;
        } else if (error instanceof SocketTimeoutException) {
            timeoutRetryWithHttp = true;
        } else if (error instanceof SSLException) {
            // the stack tries the certificate first when it has one; a second failure drops it
            certificateRetry = !certificateRetry;
            // Once set, the http fallback holds for every later attempt.
            fallbackToHttp = true;
        }
        // Other IOExceptions are retried without changing how the request is sent.
        return true;
    }
}
