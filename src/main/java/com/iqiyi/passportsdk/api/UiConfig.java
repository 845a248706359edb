package com.iqiyi.passportsdk.api;

import android.graphics.drawable.Drawable;

/**
 * The host's look and switches for the account pages: "#rrggbb" colour strings (text greys from
 * level 1, the darkest, to level 3; primary is the theme colour, also of links and the protocol
 * text), the logo, and which pages and features the host offers.
 */
public interface UiConfig {

    String getTextColorLevel1();

    String getTextColorLevel2();

    String getTextColorLevel3();

    String getTextColorPrimary();

    String getTextColorWarning();

    String getButtonTextColorLight();

    String getButtonTextColorDark();

    String getTitleTextColor();

    String getPageBackgroundColor();

    String getTopbarBackgroundColor();

    /** The loading animation's colour; 0 keeps the animation's own. */
    int getLoadingColor();

    Drawable getLogoDrawable();

    boolean isHelpEnabled();

    boolean isFeedbackEnabled();

    boolean isShowForgetPwd();

    boolean isSkipSetPwdEnabled();

    boolean isLogoutVisible();

    boolean isEmailEnabled();

    boolean isEmailSwitchOn();

    boolean isEditInfoSupported();

    boolean isAvatarEnabled();

    boolean isNicknameEnabled();

    boolean isGenderEnabled();

    boolean isBirthdayEnabled();

    boolean isSignEnabled();

    boolean isMultiAccountSupported();

    boolean isMultiAccountDisabled();

    boolean isPhoneSecurityEnabled();

    boolean isPhoneSecurityActive();

    boolean isPrimaryDeviceEnabled();

    boolean isSecureDeviceEnabled();

    boolean isDeviceSecurityEnabled();

    boolean isSecureLoginEnabled();

    /** Whether a signed-in user must have a verified (bound) phone. */
    boolean isVerifyRequired();

    /** Whether the phone verification may be skipped. */
    boolean isVerifySkipped();

    /** Whether a phone is bound on the web page rather than the native page. */
    boolean isBindPhoneH5();

    /** Whether the app runs as its Taiwan edition. */
    boolean isTaiwanMode();
}
