package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * The signed-in user's session as the request builders read it (authcookie, uid, phone), and the
 * last user that signed in on this device, which stays known after sign-out.
 */
public class PassportSession {

    /**
     * The last user lives in this preference file, not in the user, so it outlasts sign-out and
     * restarts.
     */
    private static final String SP = "com.iqiyi.passportsdk.SharedPreferences";
    private static final String KEY_LAST_UID = "LAST_USER_UID";
    private static final String KEY_LAST_PHONE = "LAST_USER_PHONE";

    private static UserInfo.LoginResponse response() {
        // Null unless signed in, so every getter below gives "", false or 0 then.
        return PassportManager.isLogin() ? PassportManager.getCurrentUser().getLoginResponse() : null;
    }

    /** The signed-in user's authcookie, "" when nobody is signed in. */
    public static String getAuthCookie() {
        UserInfo.LoginResponse r = response();
        return r == null || r.authcookie == null ? "" : r.authcookie;
    }

    public static String getUserId() {
        UserInfo.LoginResponse r = response();
        return r == null || r.getUserId() == null ? "" : r.getUserId();
    }

    public static String getUserPhone() {
        UserInfo.LoginResponse r = response();
        return r == null ? "" : phoneOf(r);
    }

    public static String getUserAreaCode() {
        UserInfo.LoginResponse r = response();
        if (r == null) {
            return "";
        }
        return r.areaCode == null ? "" : r.areaCode;
    }

    public static String getUserEmail() {
        UserInfo.LoginResponse r = response();
        return r == null || r.email == null ? "" : r.email;
    }

    public static boolean isEmailBound() {
        return getUserEmail().length() > 0;
    }

    /** The user's nickname; "" when nobody is signed in. */
    public static String getUserName() {
        UserInfo.LoginResponse r = response();
        if (r == null) {
            return "";
        }
        return r.nickname == null ? "" : r.nickname;
    }

    public static String getUserIcon() {
        UserInfo.LoginResponse r = response();
        return r == null || r.icon == null ? "" : r.icon;
    }

    /** 1 when the signed-in user has a phone bound (and so verified), else 0. */
    public static int getPhoneBindState() {
        return getUserPhone().length() > 0 ? 1 : 0;
    }

    /** The account's phone (as the login answer or a later bind or change gave it), else "". */
    private static String phoneOf(UserInfo.LoginResponse r) {
        return r.phone == null ? "" : r.phone;
    }

    public static String getLastUserUid() {
        // A host that sets its own store reads and writes the last user there, not in the app's
        // preferences.
        return PassportManager.getPreferenceStore().getString(KEY_LAST_UID, "", SP);
    }

    public static String getLastUserPhoneNum() {
        return PassportManager.getPreferenceStore().getString(KEY_LAST_PHONE, "", SP);
    }

    /**
     * The image of the QR code another, signed-in device scans to confirm the sign-in of token: a
     * size x size px image on the passport's QR endpoint, whose data is the token and auth type.
     */
    public static String buildQrUrl(String size, String token, int authType) {
        // size gives both width and height, and only data is encoded. For example, ("300", "t1",
        // 2) gives w=300&h=300&data=token%3Dt1%26auth%3D2.
        return "https://passport.iqiyi.com/apis/qrcode/token_qrcode.action?w=" + size + "&h=" + size
                + "&data=" + android.net.Uri.encode("token=" + token + "&auth=" + authType);
    }

    static void saveLastUser(UserInfo user) {
        // Called only for a signed-in user, so r is not null.
        UserInfo.LoginResponse r = user.getLoginResponse();
        PassportManager.getPreferenceStore().putString(KEY_LAST_UID, r.getUserId(), SP);
        PassportManager.getPreferenceStore().putString(KEY_LAST_PHONE, phoneOf(r), SP);
    }
}
