package com.iqiyi.passportsdk.login;

/**
 * QR-code token login. TokenLoginResult is the answer type api2.PassportApi.qrTokenLogin declares;
 * the login flow that reads it is not part of the build yet, so it has no fields of its own.
 */
public class TokenLogin {

    /**
     * Has no fields, so an instance tells only that an answer arrived.
     */
    public static class TokenLoginResult {
    }
}
