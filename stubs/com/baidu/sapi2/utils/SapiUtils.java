/*
 * STAND-IN, not part of the app: plays the Baidu sign-in web SDK (com.baidu.sapi2), which no
 * registry serves. Its display helper.
 */
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
