package com.iqiyi.gcbridge.common;

/**
 * Runs a named component with the raw params string.
 */
public interface CommonInvoker {

    /**
     *
     * @param name 组件名称
     * @param params 参数
     * @param callback 处理结果
     */
    void invoke(String name, String params, ResultCallback callback);

}
