package com.iqiyi.passportsdk.bean;

import java.util.List;

/**
 * Answer of the verify center's init page: the captcha type to use, the types available, the
 * tokens the following calls send, and for the up-SMS way the service number and message content.
 */
public class VerifyCenterInfo {

    /**
     * The server's result code and message for the init call.
     */
    private String code;
    private String msg;
    /**
     * captchaType is the way to verify now. availableCaptchaList holds the ways the user may
     * switch to.
     */
    private String captchaType;
    private List<String> availableCaptchaList;
    /**
     * Both tokens come from this answer and go back with the following verify-center calls.
     */
    private String token;
    private String secondToken;
    /**
     * content and serviceNum serve only the up-SMS way: the text to send and the number to send it
     * to.
     */
    private String content;
    private String serviceNum;
    private String upToken;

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

    public String getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public List<String> getAvailableCaptchaList() {
        return availableCaptchaList;
    }

    public void setAvailableCaptchaList(List<String> availableCaptchaList) {
        this.availableCaptchaList = availableCaptchaList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecondToken() {
        return secondToken;
    }

    public void setSecondToken(String secondToken) {
        this.secondToken = secondToken;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    /** The token an up-SMS (an SMS the user sends to serviceNum) is checked with. */
    public String getUpToken() {
        return upToken;
    }

    public void setUpToken(String upToken) {
        this.upToken = upToken;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
}
