package com.selnorio.micro.client.h5game.net;

/**
 * The failures HttpHelper hands to ResponseCallback.onError.
 */
public class ExceptionHandle {

    /** A request that got no usable answer; the message says why. */
    public static class ResponseThrowable extends Exception {
        public ResponseThrowable(Throwable cause) {
            // A null cause throws NullPointerException here; the message is the cause's own and
            // may be null.
            super(cause.getMessage(), cause);
        }
    }
}
