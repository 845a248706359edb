/*
 * Unchecked exception type that carries only a message string.
 */
package org.velreren.android.pingback.exception;

public class PingbackRuntimeException extends RuntimeException {

    public PingbackRuntimeException(String message) {
        super(message);
    }
}
