package com.iqiyi.passportsdk.login;

/**
 * The caller of the user-info guide, told when the guide is over (with what was saved, null when
 * nothing was).
 */
public interface InfoGuideCallback {
    /**
     * result is null when nothing was saved, so callers must check.
     */
    void onDone(Object result);
}
