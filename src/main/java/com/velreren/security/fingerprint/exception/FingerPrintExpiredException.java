/*
 * Message-only checked exception extending Exception directly, so catching FingerPrintException
 * misses it.
 */
package com.velreren.security.fingerprint.exception;

public class FingerPrintExpiredException extends Exception {
    public FingerPrintExpiredException(String s) {
        super(s);
    }
}
