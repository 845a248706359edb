package com.iqiyi.gcbridge.common;

/**
 * Receives the outcome of a CommonInvoker call.
 */
public interface ResultCallback {
    /**
     * @param result 处理结果
     * @param success 处理是否成功
     */
    void onResult(String result, boolean success);
}
