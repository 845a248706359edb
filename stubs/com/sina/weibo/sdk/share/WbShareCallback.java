/*
 * Stand-in for the Sina Weibo SDK, which no registry serves: the answer to a share request.
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
