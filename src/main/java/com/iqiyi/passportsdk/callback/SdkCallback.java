/*
 * Four hooks that let a caller follow one flow from start to finish.
 */
package com.iqiyi.passportsdk.callback;

/**
 * 通用流程回调：开始、结果、取消、结束
 */
public interface SdkCallback {

    void onStart();

    void onResult(String msg, String extra);

    void onCancel();

    void onFinish();
}
