package com.iqiyi.passportsdk.api;

import android.graphics.drawable.Drawable;

/**
 * The host's settings and look for the account pages: which features and page parts show, the
 * "#rrggbb" colours of text, buttons and backgrounds, the logo and the loading colour.
 */
public interface UiConfig {
    boolean isPrimaryDeviceEnabled();
    boolean isSecureDeviceEnabled();
    boolean isPhoneSecurityEnabled();
    boolean isDeviceSecurityEnabled();
    boolean isPhoneSecurityActive();
    boolean isSecureLoginEnabled();
    boolean isVerifySkipped();
    boolean isHelpEnabled();
    boolean isFeedbackEnabled();
    boolean isTaiwanMode();
    boolean isMultiAccountDisabled();
    boolean isEditInfoSupported();
    boolean isLogoutVisible();
    boolean isEmailEnabled();
    boolean isSkipSetPwdEnabled();
    boolean isShowForgetPwd();
    boolean isMultiAccountSupported();
    boolean isVerifyRequired();
    String getTextColorLevel1();
    String getTextColorLevel2();
    String getTextColorLevel3();
    String getTextColorPrimary();
    String getTextColorWarning();
    String getButtonTextColorLight();
    String getButtonTextColorDark();
    String getProtocolColor();
    String getPageBackgroundColor();
    String getDividerColor();
    String getItemBackgroundColor();
    String getTopbarBackgroundColor();
    String getTitleTextColor();
    Drawable getLogoDrawable();
    /**
     * An int, unlike the "#rrggbb" strings the other colour getters give.
     */
    int getLoadingColor();
    boolean isEmailSwitchOn();
    boolean isAvatarEnabled();
    boolean isNicknameEnabled();
    boolean isGenderEnabled();
    boolean isBirthdayEnabled();
    boolean isSignEnabled();
    /** Whether a phone is bound on the web page rather than the native page. */
    boolean isBindPhoneH5();
}
