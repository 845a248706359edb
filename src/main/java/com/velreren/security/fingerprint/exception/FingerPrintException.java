/*
 * Checked exception that carries only a message string, no cause.
 */
package com.velreren.security.fingerprint.exception;

public class FingerPrintException extends Exception {
    public FingerPrintException(String msg) {
        super(msg);
    }
}
