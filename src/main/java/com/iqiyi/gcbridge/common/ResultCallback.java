package com.iqiyi.gcbridge.common;

/**
 * Receives the outcome of a CommonInvoker call.
 */
public interface ResultCallback {
    /**
     * @param result 处理结果
     * @param removeCallback 是否回调后移除
     */
    void onResult(String result, boolean removeCallback);
}
