/*
 * Two-outcome callback: onSuccess delivers a T result, and onFailed reports failure without one.
 */
package com.velreren.security.fingerprint.action;

public interface Callback<T> {
    /**
     * 请求成功
     */
    void onSuccess(T data);

    /**
     * 请求失败
     */
    void onFailed();
}
