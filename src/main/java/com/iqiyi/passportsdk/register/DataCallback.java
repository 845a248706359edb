package com.iqiyi.passportsdk.register;

/**
 * Like Callback, but onStart fires before the request, and failure also carries a phone string.
 */
public interface DataCallback<T> {

    /**
     * 开始请求
     */
    void onStart();

    /**
     * 成功
     * @param result 业务数据
     */
    void onSuccess(T result);

    /**
     * 失败
     */
    void onFailed(String errorMsg, String phone);
}
