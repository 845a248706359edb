package com.selnorio.micro.client.h5game.net;

/**
 * The answer to a request of HttpHelper, delivered on the main thread.
 */
public interface ResponseCallback<T> {

    void onSuccess(T response);

    /**
     * Gets failures wrapped by HttpHelper; their message may be null.
     */
    void onError(ExceptionHandle.ResponseThrowable responseThrowable);
}
