package org.velreren.android.pingback;

/**
 * Whether a POST pingback may share one request with others of the same host.
 */
public enum PbBatchSupport {
    /**
     * NO_BATCH sends this POST pingback in a request of its own.
     */
    BATCH, NO_BATCH
}
