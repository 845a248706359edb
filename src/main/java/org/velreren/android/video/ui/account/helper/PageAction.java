/*
 * Defines integer codes for account page actions, numbered 1 to 17, and maps each one to a page
 * type number through mapPageActionToType. For the phone-verification and primary-device actions
 * the result depends on state read from the MdeviceSession singleton, so the same action can map
 * to different types between calls. Several actions share a type: register, SMS login, SMS
 * re-login and security verification all give 22.
 */
package org.velreren.android.video.ui.account.helper;

import com.iqiyi.passportsdk.mdevice.MdeviceSession;

public class PageAction {

    public static final int PAGE_ACTION_REGISTER = 1;
    public static final int PAGE_ACTION_BINDPHONE = 2;
    public static final int PAGE_ACTION_VERIFYDEVICE = 3;
    public static final int PAGE_ACTION_SMSLOGIN = 4;
    public static final int PAGE_ACTION_RESMSLOGIN = 5;
    public static final int PAGE_ACTION_PRIMARYDEVICE = 6;
    public static final int PAGE_ACTION_CHANGEPHONE = 7;
    public static final int PAGE_ACTION_FINDPWD = 8;
    public static final int PAGE_ACTION_VERIFICATIONPHONE = 9;
    public static final int PAGE_ACTION_VERIFYSECURITY = 10;
    public static final int PAGE_ACTION_CHANGEPWD = 11;
    public static final int PAGE_ACTION_CHANGE_PHONE_VERIFY_OLD_PHONE = 12;
    public static final int PAGE_ACTION_SET_FINGER = 13;
    public static final int PAGE_ACTION_RE_AUTH_FINGER = 14;
    public static final int PAGE_ACTION_SEND_LOGOUT_REQUEST = 15;
    public static final int PAGE_ACTION_UNFREEZE_LOGOUT = 16;
    public static final int PAGE_ACTION_REQUEST_LOGOUT_PROCESS = 17;

    /**
     * @param pageAction one of the PAGE_ACTION_ values
     * @return the page type shown for the action
     */
    public static int mapPageActionToType(int pageAction) {
        // This starting value is overwritten by every branch, including default, so it is never
        // returned as is.
        int type = 24;
        switch (pageAction) {
            case PageAction.PAGE_ACTION_REGISTER:
                type = 22;
                break;
            case PageAction.PAGE_ACTION_CHANGE_PHONE_VERIFY_OLD_PHONE:
                type = 5;
                break;
            case PageAction.PAGE_ACTION_CHANGEPHONE:
                type = 4;
                break;
            case PageAction.PAGE_ACTION_FINDPWD:
                type = 2;
                break;
            case PageAction.PAGE_ACTION_VERIFYDEVICE:
                type = 18;
                break;
            case PageAction.PAGE_ACTION_BINDPHONE:
                type = 3;
                break;
            case PageAction.PAGE_ACTION_CHANGEPWD:
                type = 6;
                break;
            case PAGE_ACTION_VERIFICATIONPHONE:
                // Each check re-reads the verify type from the session: 2 gives 28, 3 gives 29, 1
                // or 5 give 24, 4 gives 30, and any other value gives 26.
                if (MdeviceSession.getInstance().getVerifyType() == 2) {
                    type = 28;
                } else if (MdeviceSession.getInstance().getVerifyType() == 3) {
                    type = 29;
                } else if (MdeviceSession.getInstance().getVerifyType() == 1
                        || MdeviceSession.getInstance().getVerifyType() == 5) {
                    type = 24;
                } else if (MdeviceSession.getInstance().getVerifyType() == 4) {
                    type = 30;
                } else {
                    type = 26;
                }
                break;
            case PageAction.PAGE_ACTION_PRIMARYDEVICE:
                // The device type is compared as the string "1" with equals called on the literal,
                // so a null type gives 24 rather than throwing.
                if ("1".equals(MdeviceSession.getInstance().getMdeviceType())) {
                    type = 25;
                } else {
                    type = 24;
                }
                break;
            // SMS login falls through to share the re-send SMS login type.
            case PAGE_ACTION_SMSLOGIN:
                /* fall through */
            case PAGE_ACTION_RESMSLOGIN:
                type = 22;
                break;
            case PageAction.PAGE_ACTION_VERIFYSECURITY:
                type = 22;
                break;
            case PageAction.PAGE_ACTION_SET_FINGER:
                type = 32;
                break;
            case PageAction.PAGE_ACTION_RE_AUTH_FINGER:
                type = 33;
                break;
            case PageAction.PAGE_ACTION_SEND_LOGOUT_REQUEST:
                type = 34;
                break;
            case PageAction.PAGE_ACTION_UNFREEZE_LOGOUT:
                type = 35;
                break;
            case PageAction.PAGE_ACTION_REQUEST_LOGOUT_PROCESS:
                type = 36;
                break;
            // Any unlisted value, including 0 or a negative number, maps to 3, the same type as
            // binding a phone.
            default:
                type = 3;
                break;
        }
        return type;
    }
}
