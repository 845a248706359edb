package com.iqiyi.passportsdk;

/**
 * The host app's hooks into the passport SDK, set once at start.
 */
public class PassportConfig {
    /** Invoked when the server refuses the signed-in session and the SDK has signed the user out. */
    public static PassportCallback callback;
}
