/*
 * Builds an ordered map of request parameters describing the device: location, language, MAC
 * address, operator code, model and IMEI, plus several fixed or empty slots. Because it is a
 * LinkedHashMap, the parameters come out in the order they are put.
 */
package org.velreren.context.device;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.velreren.android.location.LocationHelper;
import org.velreren.basecore.feature.FeatureFlag;
import org.velreren.basecore.utils.DeviceInfoUtils;
import org.velreren.context.ContextHelper;

public class WscParamBuilder {
    public static final String API_V_KAY = "api_v";
    public static final String API_V_VALUE = "8.0";

    public static final String LANG = "lang";
    public static final String LANG_CN = "zh_CN";
    public static final String LANG_TW = "zh_TW";

    public static final String APP_LM = "app_lm";
    public static final String APP_LM_CN = "cn";
    public static final String APP_LM_TW = "tw";


    public static int sdkVersionFlag = 0;
    public static String cachedLocation = null;

    public static LinkedHashMap<String, String> buildWscParams(Context mContext) {
        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>();
        String[] loc = LocationHelper.getInstance().getLocation(mContext);
        // Index 1 goes to wsc_lgt and index 0 to wsc_ltt. A null result, or one without exactly
        // two elements, puts empty strings in both, so the keys are always present.
        if (loc == null || loc.length != 2) {
            parameterMap.put("wsc_lgt", "");
            parameterMap.put("wsc_ltt", "");
        } else {
            parameterMap.put("wsc_lgt", loc[1]);
            parameterMap.put("wsc_ltt", loc[0]);
        }
        // "03" when the feature flag is enabled, "02" otherwise.
        parameterMap.put("wsc_tt", FeatureFlag.isEnabled() ? "03" : "02");
        parameterMap.put("wsc_ost", "14");
        // The language code is URL-encoded with Uri.encode, as is the model name below.
        parameterMap.put("wsc_osl", Uri.encode(Locale.getDefault().getLanguage()));
        parameterMap.put("wsc_st", ContextHelper.getWscStParam(mContext));

        // Colons become dashes and letters are upper-cased, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "AA-BB-CC-DD-EE-FF". The helper must return non-null.
        String secMac = ContextHelper.getMacAddress(mContext).replace(':', '-').toUpperCase();
        parameterMap.put("wsc_sm", secMac);
        parameterMap.put("wsc_istr", ContextHelper.getWscIstrParam(mContext));

        parameterMap.put("wsc_sp", "");
        parameterMap.put("wsc_iip", "");
        parameterMap.put("wsc_sid", String.valueOf(DeviceInfoUtils.getSid(mContext)));
        parameterMap.put("wsc_cc", "");

        String mccMnc = DeviceInfoUtils.getMccMnc(mContext);
        parameterMap.put("wsc_isc", mccMnc);
        parameterMap.put("wsc_ldt", Uri.encode(Build.MODEL));
        // Taken straight from the system helper rather than QyIdProvider's caches, so it can be
        // empty while a stored IMEI exists.
        parameterMap.put("wsc_imei", ContextHelper.getImei(mContext));
        return parameterMap;
    }
}
