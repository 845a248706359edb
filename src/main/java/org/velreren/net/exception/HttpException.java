package org.velreren.net.exception;

/**
 * A request failed: no answer, an HTTP error status or an answer that could not be used.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    /**
     * Wraps IOExceptions, authentication failures and converter exceptions; getCause() keeps the
     * original.
     */
    public HttpException(Throwable cause) {
        super(cause);
    }
}
