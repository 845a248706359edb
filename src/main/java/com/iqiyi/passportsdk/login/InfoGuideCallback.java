package com.iqiyi.passportsdk.login;

/**
 * The caller of the profile guide (nickname, avatar, ...), told when the guide is over; result is
 * null when the user left it.
 */
public interface InfoGuideCallback {

    void onDone(String result);
}
