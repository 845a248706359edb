/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. A plain stand-in that
 * lets the code run: there is no QQ client behind it, so a share request ends at once with an
 * error through the listener, as the SDK does when QQ cannot take the request.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static final int ERROR_NO_QQ_CLIENT = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_NO_QQ_CLIENT, "no QQ client for app " + appId, null));
    }

    /**
     * Reads a QQ answer out of an activity result; without a QQ client there is none to read.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
