/*
 * Holds the outcome of one request; any recorded exception means failure.
 */
package com.velreren.net.adapter;

public class HttpResponse<T> {

    Exception exception;

    public Exception getException() {
        return exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }
}
