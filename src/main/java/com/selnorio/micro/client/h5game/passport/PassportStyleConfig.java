/*
 * Answers the passport SDK's UiConfig queries. Each getter builds its result on every call and no
 * fields are kept, so any instance gives the same answers. Flags and colour strings are returned
 * as written. The logo is loaded from resources when it is asked for.
 */
package com.selnorio.micro.client.h5game.passport;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.iqiyi.passportsdk.api.UiConfig;
import com.iqiyi.passportsdk.mdevice.SwitchConfig;
import com.selnorio.micro.client.h5game.R;

/**
 * Fixed look for the passport SDK screens: "#rrggbb" colour strings and a logo drawable. Four
 * flags defer to SwitchConfig, and the rest are constants.
 */
public class PassportStyleConfig implements UiConfig {

    @Override
    public boolean isPrimaryDeviceEnabled() {
        // The SDK-facing name and the switch name differ: primary-device support is tied to the
        // master-device switch.
        return SwitchConfig.isMasterDeviceOpen();
    }

    @Override
    public boolean isSecureDeviceEnabled() {
        // Secure-device support follows the account-protection switch.
        return SwitchConfig.isAccountProtectOpen();
    }

    @Override
    public boolean isPhoneSecurityEnabled() {
        // Phone security follows the edit-phone switch, while isPhoneSecurityActive below is fixed
        // to true.
        return SwitchConfig.isEditPhoneOpen();
    }

    @Override
    public boolean isDeviceSecurityEnabled() {
        return true;
    }

    @Override
    public boolean isPhoneSecurityActive() {
        return true;
    }

    @Override
    public boolean isSecureLoginEnabled() {
        // Secure login follows the appeal-system switch, not a login switch of its own.
        return SwitchConfig.isAppealSysOpen();
    }

    @Override
    public boolean isVerifySkipped() {
        return true;
    }

    @Override
    public boolean isHelpEnabled() {
        return true;
    }

    @Override
    public boolean isFeedbackEnabled() {
        return true;
    }

    @Override
    public boolean isTaiwanMode() {
        // Fixed to false, so the SDK never enters this mode from this config.
        return false;
    }

    @Override
    public boolean isMultiAccountDisabled() {
        // A false "disabled" flag together with isMultiAccountSupported returning true leaves
        // multi-account handling on.
        return false;
    }

    @Override
    public boolean isEditInfoSupported() {
        return true;
    }

    @Override
    public boolean isLogoutVisible() {
        return true;
    }

    @Override
    public boolean isEmailEnabled() {
        return true;
    }

    @Override
    public boolean isSkipSetPwdEnabled() {
        return true;
    }

    @Override
    public boolean isShowForgetPwd() {
        return true;
    }

    @Override
    public boolean isMultiAccountSupported() {
        return true;
    }

    @Override
    public boolean isVerifyRequired() {
        return true;
    }

    @Override
    public String getTextColorLevel1() {
        // Text greys step from dark to light across the three levels: #333333, #666666, #999999.
        return "#333333";
    }

    @Override
    public String getTextColorLevel2() {
        return "#666666";
    }

    @Override
    public String getTextColorLevel3() {
        return "#999999";
    }

    @Override
    public String getTextColorPrimary() {
        // The primary text colour is a green close to the protocol colour but not the same one.
        return "#0bbe06";
    }

    @Override
    public String getTextColorWarning() {
        return "#e32024";
    }

    @Override
    public String getButtonTextColorLight() {
        // The light and dark button texts and the top bar all return white, so changing one does not change the others.
        return "#ffffff";
    }

    @Override
    public String getButtonTextColorDark() {
        return "#ffffff";
    }

    @Override
    public String getProtocolColor() {
        // Protocol text uses its own green, which is distinct from getTextColorPrimary.
        return "#23d41e";
    }

    @Override
    public String getPageBackgroundColor() {
        // The page background and the item background differ by one step per channel, #f1f1f1
        // against #f0f0f0.
        return "#f1f1f1";
    }

    @Override
    public String getDividerColor() {
        // The divider is darker than both backgrounds, so it stays visible between items.
        return "#e3e3e3";
    }

    @Override
    public String getItemBackgroundColor() {
        return "#f0f0f0";
    }

    @Override
    public String getTopbarBackgroundColor() {
        return "#ffffff";
    }

    @Override
    public String getTitleTextColor() {
        // The title is near-black and darker than getTextColorLevel1.
        return "#191919";
    }

    @Override
    public Drawable getLogoDrawable() {
        // The drawable is resolved through the application context, which must be non-null when
        // this is called.
        return ContextCompat.getDrawable(org.velreren.context.ContextHelper.appContext, R.drawable.psdk_iqiyi_logo);
    }

    @Override
    public int getLoadingColor() {
        // Unlike the other colours, this one is an int. As an Android ARGB colour, 0 is fully
        // transparent black.
        return 0;
    }

    @Override
    public boolean isEmailSwitchOn() {
        return true;
    }

    @Override
    public boolean isAvatarEnabled() {
        return true;
    }

    @Override
    public boolean isNicknameEnabled() {
        return true;
    }

    @Override
    public boolean isGenderEnabled() {
        return true;
    }

    @Override
    public boolean isBirthdayEnabled() {
        return true;
    }

    @Override
    public boolean isSignEnabled() {
        return true;
    }

    @Override
    public boolean isBindPhoneH5() {
        // False means phone binding is not sent to an H5 page.
        return false;
    }

}
