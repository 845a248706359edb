/*
 * Collects device and account values for pingback parameters from the passport module, mode
 * context, app properties, preferences and location helper. Most getters turn absent data into a
 * fixed fallback instead of null: empty strings for the account id, mode and language, and "-1"
 * for the membership level.
 */
package org.velreren.android.pingback.context;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.iqiyi.passportsdk.model.PassportExBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.velreren.android.location.LocationHelper;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.basecore.utils.PreferenceUtils;
import org.velreren.basecore.utils.StringTool;
import org.velreren.context.ContextHelper;
import org.velreren.context.device.PackageNames;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.properties.AppProperties;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class PingbackDeviceInfo {
    /**
     * Sends one action request to the passport module and reads the reply as a Boolean, so a null
     * reply counts as false.
     */
    private static boolean checkPassportFlag(@NonNull ModuleCommunication<PassportExBean> passportModule, int action) {
        Boolean result = (Boolean) passportModule.getDataFromModule(PassportExBean.obtain(action));
        return result != null && result.booleanValue();
    }

    @NonNull
    public static String getVipLevel() {
        // Stays "-1" when the passport module is absent or the account is neither valid nor
        // suspended.
        String hu = "-1";
        ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
        if (passportModule != null) {
            boolean isVipValid = checkPassportFlag(passportModule, 107);
            boolean isVipSuspended = checkPassportFlag(passportModule, 113);
            // A valid membership outranks the suspended flag. Among levels the first true flag
            // wins in the order 108, 112, 111: flags 112 and 111 both true give "4", and none true
            // gives "1".
            if (isVipValid) {
                boolean isHuangjinVip = checkPassportFlag(passportModule, 108);
                boolean isBaijinVip = checkPassportFlag(passportModule, 112);
                boolean isBaiyinVip = checkPassportFlag(passportModule, 111);
                if (isHuangjinVip) {
                    hu = "3";
                } else if (isBaijinVip) {
                    hu = "4";
                } else if (isBaiyinVip) {
                    hu = "2";
                } else {
                    hu = "1";
                }
            } else if (isVipSuspended) {
                hu = "0";
            }
        }
        return hu;
    }

    @NonNull
    public static String getUid() {
        String uid;
        ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
        if (passportModule == null) {
            uid = "";
        } else {
            uid = (String) passportModule.getDataFromModule(PassportExBean.obtain(103));
            if (uid == null) {
                uid = "";
            }
        }
        return uid;
    }

    @NonNull
    public static String getPlatformCode(@Nullable Context context) {
        // Three-way choice: active AppProperties gives the first code whatever the package.
        // Otherwise PackageNames.isPrimaryApp picks between the other two, using the application
        // context when the argument is null.
        return AppProperties.isActive() ? "2_21_212" : PackageNames.isPrimaryApp(context == null ? ContextHelper.appContext : context) ? "2_22_222" : "202_22_222";
    }

    @NonNull
    public static String getPlayerMode() {
        String mode = ModeContext.getMode();
        if (mode == null) {
            mode = "";
        }
        return mode;
    }

    @NonNull
    public static String getEncodedModel() {
        String s = "";
        try {
            // URL-encodes the device model for use in a query string, so a space becomes +; if
            // encoding fails, the empty string is returned.
            s = URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            PingbackLog.errorThrowable("PingbackParameters", e1);
        }
        return s;
    }

    public static final String SP_LOCAL_STRING = "SP_AREA_LOCAL_STRING";

    public static String getLocalLanguage(Context context) {
        String lang = PreferenceUtils.getString(context, SP_LOCAL_STRING, "");
        return lang == null ? "" : StringTool.trimToEmpty(lang);
    }

    public static String getLocation(Context context) {
        String[] location = LocationHelper.getInstance().getLocation(context);
        // Joins element 1, a comma, then element 0, so {"a", "b"} gives "b,a".
        return location[1] + "," + location[0];
    }
}
