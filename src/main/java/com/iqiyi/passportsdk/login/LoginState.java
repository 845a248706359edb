package com.iqiyi.passportsdk.login;

import android.os.Bundle;

/**
 * The page-side state of a sign-in: the page the user is on (for statistics), whether a QR code
 * was scanned, what the flow still has to ask for (verification entrance, register, bind), and
 * where the flow returns at its end (0: the signed-in account page, otherwise the screen closes).
 * Process-wide, like LoginFlow.
 */
public class LoginState {

    private static final LoginState INSTANCE = new LoginState();

    private String currentPage;
    private boolean scanned;
    private boolean needVerifyEntrance;
    private boolean skipNextVerify;
    private boolean registerRequired;
    private boolean bindRequired;
    private int loginStatus;
    private Bundle loginParams;

    public static LoginState getInstance() {
        return INSTANCE;
    }

    private LoginState() {
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public void setNeedVerifyEntrance(boolean needVerifyEntrance) {
        this.needVerifyEntrance = needVerifyEntrance;
    }

    public void setSkipNextVerify(boolean skipNextVerify) {
        this.skipNextVerify = skipNextVerify;
    }

    public void setRegisterRequired(boolean registerRequired) {
        this.registerRequired = registerRequired;
    }

    public void setBindRequired(boolean bindRequired) {
        this.bindRequired = bindRequired;
    }

    /** 0 when the flow was opened from the signed-in account page and returns there. */
    public int getLoginStatus() {
        return loginStatus;
    }

    /** The parameters the caller handed the sign-in screen, if any. */
    public Bundle getLoginParams() {
        return loginParams;
    }
}
