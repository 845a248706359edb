package org.velreren.android.pingback;

/**
 * When a pingback is sent: at once, once enough have accumulated, or after its delay. The ordinal
 * is stored in the type column of the pingback database.
 */
public enum PbSendPolicy {
    /**
     * The stored ordinal maps back to these constants, so add new ones only at the end.
     */
    IMMEDIATELY, ACCUMULATE, DELAY
}
