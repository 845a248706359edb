package org.velreren.net.callback;

import org.velreren.net.exception.HttpException;

/**
 * Result of Request.sendRequest, delivered on the main thread.
 */
public interface IHttpCallback<T> {

    /**
     * Through HttpManager, exactly one of the two methods is called per request.
     */
    void onResponse(T response);

    void onErrorResponse(HttpException e);
}
