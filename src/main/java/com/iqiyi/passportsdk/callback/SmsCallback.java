package com.iqiyi.passportsdk.callback;

/**
 * The outcome of sending an SMS code, as SdkCallback gives it: onStart when the code was sent,
 * onResult(code, msg) when the server refused, onCancel when the sending limit was hit, onFinish
 * when the request failed.
 */
public interface SmsCallback extends SdkCallback {
}
