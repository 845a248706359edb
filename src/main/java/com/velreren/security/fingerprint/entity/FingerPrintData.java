package com.velreren.security.fingerprint.entity;

/**
 * A fingerprint as the server hands it out: the dfp, its absolute expiry time (epoch
 * milliseconds) and its time to live in seconds, kept as the strings the server sent.
 */
public class FingerPrintData extends DFPAbstractEntity {
    private final String fingerPrint;
    /**
     * Kept as text, so a missing or non-numeric value fails only where a caller parses it.
     */
    private final String expireTime;
    private final String ttl;

    public FingerPrintData(String fingerPrint, String expireTime, String ttl) {
        this.fingerPrint = fingerPrint;
        this.expireTime = expireTime;
        this.ttl = ttl;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getTtl() {
        return ttl;
    }
}
