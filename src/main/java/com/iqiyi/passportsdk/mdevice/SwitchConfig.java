/*
 * Fetches a set of feature switches from a remote key-value endpoint, caches each one as a boolean
 * in the passport preference store, and serves them through static getters. fetchSwitches sends
 * the request through the shared HTTP proxy. Its callback checks the response code, parses the
 * nested value JSON and writes five flags under the keys below. The getters only read the store,
 * so they return false until a successful fetch has written a flag, and a failed fetch keeps
 * whatever was stored before.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.utils.LogBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchConfig {

    private static final String TAG = "SwitchApi";

    private static final String OPEN_MASTER_DEVICE = "OPEN_MASTER_DEVICE";

    private static final String OPEN_ACCOUNT_PROTECT = "OPEN_ACCOUNT_PROTECT";

    private static final String OPEN_EDIT_PHONE = "OPEN_EDIT_PHONE";

    private static final String OPEN_APPEAL_SYS = "OPEN_APPEAL_SYS";

    /**
     * Public, unlike the other keys, so code outside this class can name the guide switch key; all
     * five keys are kept in the same preference file name.
     */
    public static final String OPEN_USERINFO_GUIDE = "OPEN_USERINFO_GUIDE";

    public static void fetchSwitches() {
        HttpRequest2<JSONObject> request = HttpRequest2.create(JSONObject.class)
                .setMethod(0)
                .setUrl("https://puma-api.iqiyi.com/kestrel/fetch?key=passport-{switch-[all]}")
                .setCallback(new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The proxy passes an untyped result, which is cast to JSONObject because
                        // the request was created for JSONObject.class.
                        handleResponse((JSONObject) o);
                    }

                    @Override
                    public void onError(Object o) {
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        String code = jsonObject.optString("code");
                        // Any other code, including the empty string that optString returns for a
                        // missing field, leaves the stored flags unchanged.
                        if ("A00000".equals(code)) {
                            // The switches arrive as a JSON string that needs a second parse. If
                            // value is missing, optString yields an empty string, new JSONObject
                            // throws, the error is logged and valueObj stays null.
                            String value = jsonObject.optString("value");
                            JSONObject valueObj = null;
                            try {
                                valueObj = new JSONObject(value);
                            } catch (JSONException e) {
                                LogBuffer.logFormat(TAG, "requestSwitch:%s", e.getMessage());
                            }

                            if (valueObj != null) {
                                // optInt yields 0 for a missing or non-numeric field, so only an
                                // exact 1 turns a switch on; for example, master_dev 1 stores
                                // true, while 2 or an absent field stores false.
                                int master_dev = valueObj.optInt("master_dev");
                                int dev_admin = valueObj.optInt("dev_admin");
                                int mod_phone_num = valueObj.optInt("mod_phone_num");
                                int appeal_sys = valueObj.optInt("appeal_sys");
                                int guideSwitch = valueObj.optInt("guide_edit_userinfo");

                                // All five flags are rewritten on each successful parse, so a
                                // switch dropped from the payload is reset to false rather than
                                // kept.
                                PassportManager.getPreferenceStore().putBoolean(OPEN_MASTER_DEVICE, master_dev == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPreferenceStore().putBoolean(OPEN_ACCOUNT_PROTECT, dev_admin == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPreferenceStore().putBoolean(OPEN_EDIT_PHONE, mod_phone_num == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPreferenceStore().putBoolean(OPEN_APPEAL_SYS, appeal_sys == 1, "com.iqiyi.passportsdk.SharedPreferences");
                                PassportManager.getPreferenceStore().putBoolean(OPEN_USERINFO_GUIDE, guideSwitch == 1, "com.iqiyi.passportsdk.SharedPreferences");
                            }
                        }
                    }
                });
        PassportManager.getHttpProxy().send(request);
    }

    //是否打开了主设备管理功能开关
    public static boolean isMasterDeviceOpen() {
        // The default is false, so the feature reads as off before any fetch has stored a value;
        // the other getters follow the same rule.
        return PassportManager.getPreferenceStore().getBoolean(OPEN_MASTER_DEVICE, false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    //是否打开了账号保护
    public static boolean isAccountProtectOpen() {
        return PassportManager.getPreferenceStore().getBoolean(OPEN_ACCOUNT_PROTECT, false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    //是否打开编辑手机号功能
    public static boolean isEditPhoneOpen() {
        return PassportManager.getPreferenceStore().getBoolean(OPEN_EDIT_PHONE, false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    //是否打开账号申诉功能
    public static boolean isAppealSysOpen() {
        return PassportManager.getPreferenceStore().getBoolean(OPEN_APPEAL_SYS, false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    //是否打开编辑用户信息引导页
    public static boolean isUserInfoGuideOpen() {
        return PassportManager.getPreferenceStore().getBoolean(OPEN_USERINFO_GUIDE, false, "com.iqiyi.passportsdk.SharedPreferences");
    }
}
