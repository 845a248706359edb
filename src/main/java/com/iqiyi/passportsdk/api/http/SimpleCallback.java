/*
 * Abstract HTTP callback whose onSuccess does nothing, so subclasses act through onResult, which
 * adds a meta value of type M, and must still supply onError.
 */
package com.iqiyi.passportsdk.api.http;

public abstract class SimpleCallback<T, M> implements HttpCallback<T> {

    @Override
    public void onSuccess(T object) {

    }

    public abstract void onResult(T object, M meta);
}
