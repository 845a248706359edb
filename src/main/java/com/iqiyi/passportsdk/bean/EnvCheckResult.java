package com.iqiyi.passportsdk.bean;

/**
 * Answer of the environment (risk) check: on success the security level, the page to show, the
 * verification type and the token that page continues with; otherwise code and msg.
 */
public class EnvCheckResult {

    /**
     * code and msg stay null, and the ints stay 0, for whatever the answer didn't set.
     */
    private String code;
    private String msg;
    private int level;
    private int securePage;
    private int authType;
    /**
     * Public as well as behind getToken and setToken; both reach the same field.
     */
    public String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSecurePage() {
        return securePage;
    }

    public void setSecurePage(int securePage) {
        this.securePage = securePage;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
