/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the listener the SDK
 * answers a share or sign-in request through.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
