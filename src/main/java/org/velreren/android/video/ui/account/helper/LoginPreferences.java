/*
 * Keeps login-screen state in PassportManager's preference store, all under the
 * "default_sharePreference" name: the last login way, whether a word input is shown, and the last
 * chosen region code and name. The last login way is stored as a string, and the type checks parse
 * it as an integer and test it against fixed sets. The phone set {4, 29} lies within the password
 * set {1, 2, 4, 29}, which lies within the remembered set. An empty or non-numeric stored value
 * makes every check false.
 */
package org.velreren.android.video.ui.account.helper;

import com.iqiyi.passportsdk.utils.StringUtils;
import com.iqiyi.passportsdk.PassportManager;

public class LoginPreferences {

    private static final String LAST_LOGIN_WAY = "LAST_LOGIN_WAY";
    private static final String WORD_INPUT_SHOW = "WORD_INPUT_SHOW";
    private static final String LAST_REGION_CODE="LAST_REGION_CODE";
    private static final String LAST_REGION_NAME="LAST_REGION_NAME";

    public static String getLastLoginWay() {
        // Returns "" when nothing has been stored, which each type check reads as no remembered
        // login.
        return PassportManager.getPreferenceStore().getString(LAST_LOGIN_WAY, "", "default_sharePreference");
    }

    public static void setLastLoginWay(String pageTag) {
        PassportManager.getPreferenceStore().putString(LAST_LOGIN_WAY, pageTag, "default_sharePreference");
    }

    public static boolean isRememberedLoginType() {
        boolean result = false;
        String lastLoginWay = getLastLoginWay();
        if (!StringUtils.isEmpty(lastLoginWay)) {
            try {
                // A value that is not a decimal integer throws NumberFormatException, which is
                // caught below and gives false.
                int type = Integer.parseInt(lastLoginWay);
                if (1 == type||
                        4 == type ||
                        2 == type ||
                        29 == type ||
                        30 == type ||
                        5 == type ||
                        22 == type ||
                        28 == type ||
                        32 == type ||
                        3 == type) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    public static boolean isPasswordLoginType() {
        boolean result = false;
        String lastLoginWay = getLastLoginWay();
        if (!StringUtils.isEmpty(lastLoginWay)) {
            try {
                int type = Integer.parseInt(lastLoginWay);
                if (1 == type ||
                        4 == type ||
                        2 == type||
                        29 == type) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    public static boolean isPhoneLoginType() {
        boolean result = false;
        String lastLoginWay = getLastLoginWay();
        if (!StringUtils.isEmpty(lastLoginWay)) {
            try {
                int type = Integer.parseInt(lastLoginWay);
                if (4 == type
                        || 29 == type) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    public static int getLastLoginType() {
        // Returns the stored type only when it is in the remembered set, otherwise -1: "29" gives
        // 29, while "7", "abc" or "" give -1.
        int type = -1;
        if (isRememberedLoginType()) {
            String lastLoginWay = getLastLoginWay();
            if (!StringUtils.isEmpty(lastLoginWay)) {
                try {
                    // If parsing fails here, the catch leaves type at -1.
                    type = Integer.parseInt(lastLoginWay);
                } catch (Exception e) {
                }
            }
        }
        return type;
    }

    public static boolean isWordInputShown() {
        // Defaults to true, so the input counts as shown until false has been stored.
        return PassportManager.getPreferenceStore().getBoolean(WORD_INPUT_SHOW, true, "default_sharePreference");
    }

    public static void setWordInputShown(boolean show) {
        PassportManager.getPreferenceStore().putBoolean(WORD_INPUT_SHOW, show, "default_sharePreference");
    }

    public static String getLastRegionCode(){
        // Both region getters return "" when nothing is stored. Code and name are written by
        // separate setters, and nothing ties them together, so one can be stored without the
        // other.
        return PassportManager.getPreferenceStore().getString(LAST_REGION_CODE,"","default_sharePreference");
    }

    public static void setLastRegionCode(String code){
        PassportManager.getPreferenceStore().putString(LAST_REGION_CODE, code, "default_sharePreference");
    }

    public static String getLastRegionName(){
        return PassportManager.getPreferenceStore().getString(LAST_REGION_NAME,"","default_sharePreference");
    }

    public static void setLastRegionName(String name){
        PassportManager.getPreferenceStore().putString(LAST_REGION_NAME, name, "default_sharePreference");
    }
}
