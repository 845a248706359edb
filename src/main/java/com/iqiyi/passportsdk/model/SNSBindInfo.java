package com.iqiyi.passportsdk.model;

/**
 * A bound third-party account: its kind, its id and name there, and the access token.
 */
public class SNSBindInfo {

    /**
     * Only setters here; each value is stored as given, with no check.
     */
    private int snsType;
    private String ouid;
    private String ouname;
    private String accessToken;

    public void setSnsType(int snsType) {
        this.snsType = snsType;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }

    public void setOuname(String ouname) {
        this.ouname = ouname;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
