package org.velreren.android.pingback;

/**
 * HTTP method a pingback is sent with.
 */
public enum PbMethod {
    /**
     * Batching through PbBatchSupport applies only to POST.
     */
    GET, POST
}
