package com.velreren.security.fingerprint.entity;

/**
 * A fingerprint answer that carries no usable fingerprint, with the server's message.
 */
public class DFPErrorData extends DFPAbstractEntity {
    /**
     * Holds only the message: no fingerprint, expiry or ttl.
     */
    private final String errorMsg;

    public DFPErrorData(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
