package com.iqiyi.passportsdk.login;

/**
 * What an account screen wants done once the user has signed in (open a callback page, go on to
 * an authorization); kept by LoginFlow while the sign-in runs.
 */
public abstract class LoginCallback {

    /**
     * Runs only after a sign-in succeeded. LoginFlow holds at most one at a time.
     */
    public abstract void onLoginSuccess();
}
