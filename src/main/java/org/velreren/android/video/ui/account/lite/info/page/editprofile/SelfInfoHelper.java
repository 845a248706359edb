/*
 * Decides which profile-completion page, if any, to show after login, using boolean flags kept in
 * the passport shared-preferences file. Every flag is read with a default of true, so a key that
 * was never written counts as already set, while a stored false marks the item as still missing.
 * setIconSet, setNickSet, setBirthNeeded and setGenderNeeded each store the negation of their
 * argument. resetGuideFlags writes false for all five items, after which every check reports
 * unset. The entry methods run these checks in a fixed order and show the first matching page, or
 * finish the activity.
 */
package org.velreren.android.video.ui.account.lite.info.page.editprofile;

import android.content.Context;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.BasecoreProxy;
import com.iqiyi.passportsdk.login.InfoGuideCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.iqiyi.passportsdk.utils.LogBuffer;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteVerifyPhoneUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteBirthUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteEditInfoUINew;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteGenderUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteSingeAvatarUI;
import org.velreren.android.video.ui.account.lite.info.page.dialog.LiteSingleNicknameUI;
import org.velreren.basecore.utils.PreferenceUtils;

/**
 * Des: 决定显示个人资料填写的helper类.
 */

public class SelfInfoHelper {
    public static final String NICK = "NICK";
    /**
     * Preference keys for the profile items. Only NICK is final; the others are mutable statics,
     * and every reader and writer in this class goes through these fields.
     */
    public static String iconKey = "ICON";
    public static String genderKey = "GENDER";
    public static String introKey = "SELF_INTRO";
    public static String birthKey = "BIRTHDAY";
    public static final String TAG = "LiteSelfInfoShowHelper";

    /**
     * Force user to set headicon and nickname. After he(she) completed, check if we need other info.
     */
    public static void enterSelfInfo(LiteAccountActivity activity) {
        // When both nickname and avatar are unset, the combined edit page is shown. Otherwise
        // single items are checked in the order nickname, avatar, gender, birthday. If the guide
        // switch is off or nothing is missing, the activity finishes.
        if (SwitchConfig.isUserInfoGuideOpen()) {
            if (isInfoUnset()) {
                LiteEditInfoUINew.show(activity, null);
                LogBuffer.log(TAG, "enter LiteEditInfoUINew");

            } else if (isNickUnset()) {
                LiteSingleNicknameUI.show(activity);
                LogBuffer.log(TAG, "enter LiteSingleNicknameUI");

            } else if (isIconUnset()) {
                LiteSingeAvatarUI.show(activity, null);
                LogBuffer.log(TAG, "enter LiteSingeAvatarUI");

            } else if (isGenderUnset()) {
                LiteGenderUI.show(activity);
                LogBuffer.log(TAG, "enter LiteBirthUI");

            } else if (isBirthUnset()) {
                LiteBirthUI.show(activity);
                LogBuffer.log(TAG, "enter LiteBirthUI");

            } else {
                activity.finish();
                LogBuffer.log(TAG, "enter default, so finish");
            }
        } else {
            activity.finish();
            LogBuffer.log(TAG, "switch is  off, so finish");
        }
    }

    /**
     * Action 34: the lite verify-phone page, which binds the entered number to the account once its
     * code is confirmed.
     */
    public static void enterBindMobile(LiteAccountActivity activity) {
        LiteVerifyPhoneUI.showVerifyPhone(activity);
        LogBuffer.log(TAG, "enter LiteVerifyPhoneUI to bind mobile");
    }

    /**
     * Calls LoginFlow.setFromPaopao(true) first, then checks only nickname and avatar, with the
     * avatar checked before the nickname. If the switch is off or nothing is missing, it ends
     * through finishWithListener so the InfoGuideCallback is notified.
     */
    public static void enterForPaopao(LiteAccountActivity activity) {
        LoginFlow.getInstance().setFromPaopao(true);
        if (SwitchConfig.isUserInfoGuideOpen()) {
            if (isInfoUnset()) {
                LiteEditInfoUINew.show(activity, null);
                LogBuffer.log(TAG, "enter LiteEditInfoUINew for paopao");
            } else if (isIconUnset()) {
                LiteSingeAvatarUI.show(activity, null);
                LogBuffer.log(TAG, "enter LiteSingeAvatarUI for paopao");

            } else if (isNickUnset()) {
                LiteSingleNicknameUI.show(activity);
                LogBuffer.log(TAG, "enter LiteSingleNicknameUI for paopao");

            } else {
                finishWithListener(activity);
            }
        } else {
            finishWithListener(activity);
        }
    }

    // 检查是否需要补齐头像和昵称
    public static boolean needsSetup() {
        boolean isNeedNickName = isNickUnset();
        boolean isNeedIcon = isIconUnset();
        return isNeedNickName || isNeedIcon;
    }

    /**
     * The callback's onDone receives null and runs before finish. If no callback is registered,
     * the activity still finishes.
     */
    public static void finishWithListener(LiteAccountActivity activity) {
        InfoGuideCallback listener = LoginFlow.getInstance().getInfoGuideCallback();
        if (listener != null) {
            listener.onDone(null);
        }
        activity.finish();
        LogBuffer.log(TAG, "enter showSelfIntroDialogForPaopao default, so finish");
    }

    /**
     * 重置个人资料引导相关的标志.
     */
    public static void resetGuideFlags(Context context) {
        // Same file name the readers use. OPEN_USERINFO_GUIDE is set to true alongside the item
        // flags, but this class never reads it.
        String gifname = "com.iqiyi.passportsdk.SharedPreferences";
        PreferenceUtils.putBoolean(context, "OPEN_USERINFO_GUIDE", true, gifname);
        PreferenceUtils.putBoolean(context, NICK, false, gifname);
        PreferenceUtils.putBoolean(context, genderKey, false, gifname);
        PreferenceUtils.putBoolean(context, iconKey, false, gifname);
        PreferenceUtils.putBoolean(context, introKey, false, gifname);
        PreferenceUtils.putBoolean(context, birthKey, false, gifname);
    }

    /**
     * Both getBoolean calls default to true, so a missing key counts as set. The result is true
     * only when NICK and ICON both hold false.
     */
    public static boolean isInfoUnset() {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        boolean alearlySetName = iBasecore.getBoolean(NICK, true, passportSpName);
        boolean alearlySetIcon = iBasecore.getBoolean(iconKey, true, passportSpName);
        return (!alearlySetName) && (!alearlySetIcon);
    }


    public static boolean isNickUnset() {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        boolean alearlySetName = iBasecore.getBoolean(NICK, true, passportSpName);
        return !alearlySetName;
    }

    public static boolean isIconUnset() {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        boolean alearlySetIcon = iBasecore.getBoolean(iconKey, true, passportSpName);
        return !alearlySetIcon;
    }

    /**
     * Stores the inverse of flag. setIconSet(true) writes false under ICON, after which
     * isIconUnset returns true; setIconSet(false) writes true, so it returns false.
     */
    public static void setIconSet(boolean flag) {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        iBasecore.putBoolean(iconKey, !flag, passportSpName);
    }

    public static void setNickSet(boolean flag) {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        iBasecore.putBoolean(NICK, !flag, passportSpName);
    }

    /**
     * Follows the same default-true rule: with no BIRTHDAY key stored, this returns false.
     */
    public static boolean isBirthUnset() {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        boolean alearlySetName = iBasecore.getBoolean(birthKey, true, passportSpName);
        return !alearlySetName;
    }

    /**
     * setBirthNeeded(true) writes false, so isBirthUnset then returns true and enterSelfInfo can
     * reach the birthday page.
     */
    public static void setBirthNeeded(boolean flag) {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        iBasecore.putBoolean(birthKey, !flag, passportSpName);
    }

    /**
     * Returns true only when GENDER holds false; a missing key counts as set.
     */
    public static boolean isGenderUnset() {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        boolean alearlySetName = iBasecore.getBoolean(genderKey, true, passportSpName);
        return (alearlySetName == false);

    }

    /**
     * setGenderNeeded(true) writes false under GENDER, so isGenderUnset returns true and
     * enterSelfInfo can show the gender page.
     */
    public static void setGenderNeeded(boolean flag) {
        BasecoreProxy iBasecore = PassportManager.getPreferenceStore();
        String passportSpName = "com.iqiyi.passportsdk.SharedPreferences";
        iBasecore.putBoolean(genderKey, !flag, passportSpName);
    }
}
