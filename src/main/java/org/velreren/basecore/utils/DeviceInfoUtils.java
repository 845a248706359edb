package org.velreren.basecore.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class DeviceInfoUtils {

    /**
     * The id of the default SIM subscription, or -1 (invalid) when there is none.
     */
    public static int getSid(Context context) {
        // getDefaultSubscriptionId exists only from API 24, so earlier versions always report
        // invalid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultSubscriptionId();
        }
        return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    }

    /**
     * MCC and MNC of the registered network operator ("46001" and the like), or "" when unknown.
     */
    public static String getMccMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service gives null, and an unregistered device may report "". Callers get ""
        // either way.
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
