/*
 * Wraps a platform PermissionRequest for the Falcon API, reading the origin and resources from it
 * and forwarding grant and deny to it. WebChromeClientSysImpl builds a new proxy for each request
 * and for each cancellation.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import com.iqiyi.falcon.webkit.PermissionRequest;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PermissionRequestSysProxy extends PermissionRequest {
    private final android.webkit.PermissionRequest mSysRequest;

    public PermissionRequestSysProxy(android.webkit.PermissionRequest request) {
        mSysRequest = request;
    }

    @Override
    public Uri getOrigin() {
        return mSysRequest.getOrigin();
    }

    @Override
    public String[] getResources() {
        return mSysRequest.getResources();
    }

    @Override
    public void grant(String[] resources) {
        // The resources array reaches the platform request as given.
        mSysRequest.grant(resources);
    }

    @Override
    public void deny() {
        mSysRequest.deny();
    }
}
