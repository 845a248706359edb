package com.iqiyi.passportsdk.api.http;

/**
 * 网络请求监听器
 *
 * @param <T>
 */
public interface HttpCallback<T> {

    /**
     * 成功回调
     * @param data 响应Bean
     */

    void onSuccess(T data);

    /**
     * 失败回调
     * @param error 错误码
     */

    void onError(Object error);

}
