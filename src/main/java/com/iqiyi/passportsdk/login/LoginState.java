package com.iqiyi.passportsdk.login;

import android.os.Bundle;

/**
 * The page-side state of a sign-in: the page the user is on (for statistics), whether a QR code
 * was scanned, and what the flow still has to ask for (verification entrance, register, bind).
 * Process-wide, like LoginFlow.
 */
public class LoginState {

    /**
     * One instance per process; a value stays until it is set again, across sign-ins.
     */
    private static final LoginState INSTANCE = new LoginState();

    /**
     * The page the user is on, as reported to statistics; null until a page sets it.
     */
    private String currentPage;
    private boolean scanned;
    private boolean needVerifyEntrance;
    private boolean skipNextVerify;
    private boolean registerRequired;
    private boolean bindRequired;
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

    /** The parameters the caller handed the sign-in screen, if any. */
    public Bundle getLoginParams() {
        return loginParams;
    }
}
