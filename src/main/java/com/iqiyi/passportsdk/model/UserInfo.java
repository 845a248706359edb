package com.iqiyi.passportsdk.model;

import java.util.Map;

/**
 * The signed-in user as the passport keeps it: the server's login answer (LoginResponse) and what
 * the client adds (account typed at login, last avatar, area code, status, stored-record version).
 */
public class UserInfo {

    /** Where the user stands; stored by its ordinal, so new constants go at the end. */
    public enum USER_STATUS {
        /**
         * Stored as ordinals: LOGOUT 0, LOGIN 1, LOGOUT_LOGOUT 2. Reordering would misread users
         * already stored.
         */
        LOGOUT,
        LOGIN,
        LOGOUT_LOGOUT
    }

    /**
     * Null until set; callers such as isMasterDevice check for that.
     */
    private LoginResponse loginResponse;
    /**
     * A new UserInfo counts as signed out until its status is set.
     */
    private USER_STATUS userStatus = USER_STATUS.LOGOUT;
    private String userAccount;
    private String lastIcon;
    private String areaCode;
    private int dbDataVersion;
    /**
     * Starts at 0 on every new UserInfo, including the one built at sign-in.
     */
    private int currentDayDownloadCount;
    /** Bound third-party accounts, keyed by bind_type as a string. */
    public Map<String, SNSBindInfo> mBindMap;

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public USER_STATUS getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(USER_STATUS userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getLastIcon() {
        return lastIcon;
    }

    public void setLastIcon(String lastIcon) {
        this.lastIcon = lastIcon;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public int getDbDataVersion() {
        return dbDataVersion;
    }

    public void setDbDataVersion(int dbDataVersion) {
        this.dbDataVersion = dbDataVersion;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
        this.currentDayDownloadCount = currentDayDownloadCount;
    }

    /**
     * The server's answer to a login or user-info request. Fields the answer lacks keep their
     * defaults.
     */
    public static class LoginResponse {
        /**
         * Plain public fields; strings stay as the server wrote them, so masterDevice, for one, is
         * compared against "1".
         */
        public String code;
        public String msg;
        public String token;
        public String authcookie;
        public String cookieQencry;
        public String uid;
        public String nickname;
        public String icon;
        public String phone;
        public String areaCode;
        public String email;
        public String gender;
        public String birthday;
        public String selfIntro;
        public String realName;
        public String province;
        public String city;
        public String work;
        public String industry;
        public String edu;
        public String accountType;
        public String loginState;
        public String accountState;
        public String activated;
        public String masterDevice;
        public String privilegeContent;
        public String chooseContent;
        public String acceptNotice;
        public String bindType;
        public String thirdpartyTip;
        public String thirdpartyTitle;
        public String thirdpartyContent;
        public String thirdpartyAction;
        /**
         * Absent numbers read 0 and absent flags read false, which cannot be told apart from a
         * sent 0 or false.
         */
        public int needCode;
        public int imgType;
        public int insecureAccount;
        public boolean guideToBindPhone;
        public boolean needUpMsg;
        public boolean recommendQrcode;
        /**
         * Null when the answer has no such membership.
         */
        public Vip vip;
        public TennisVip tennisVip;
        public FunVip funVip;
        public SportVip sportVip;

        /**
         * Another name for uid; the getter and setter read and write the same field.
         */
        public String getUserId() {
            return uid;
        }

        public void setUserId(String uid) {
            this.uid = uid;
        }
    }

    /** One membership of the user; the four kinds share these fields. */
    public static class Vip {
        /**
         * Every field is kept as text, as the answer gave it.
         */
        public String code;
        public String type;
        public String level;
        public String deadline;
        public String vipType;
        public String vType;
        public String payType;
        public String autoRenew;
        /** "1" once a payment has been seen for this membership. */
        public String payFlag;
        public String status;
        public String surplus;
        public String pwdPrefix;
        public String pwdSuffix;
        public String name;
        public String channel;
    }

    /**
     * Adds nothing; the type alone tells which membership a value holds.
     */
    public static class TennisVip extends Vip {
    }

    public static class FunVip extends Vip {
    }

    public static class SportVip extends Vip {
    }
}
