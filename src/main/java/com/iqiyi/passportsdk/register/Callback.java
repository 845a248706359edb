package com.iqiyi.passportsdk.register;

/**
 * Success delivers the business data. Failure delivers only a message.
 */
public interface Callback<T> {

    /**
     * 成功
     * @param result 业务数据
     */
    void onSuccess(T result);

    /**
     * 失败
     */
    void onFailed(String errorMsg);
}
