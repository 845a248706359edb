/*
 * Runs an HttpRequest and returns its HttpResponse; HttpRequest.execute reaches it through
 * HttpManager.
 */
package com.velreren.net.adapter;

public interface NetworkExecutor {
    <T> HttpResponse<T> execute(HttpRequest<T> request);
}
