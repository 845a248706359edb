/*
 * Adds a completion hook on top of AuthCallback's success, failure and cancel outcomes.
 */
package com.iqiyi.passportsdk.register;

public interface ExtendedAuthCallback extends AuthCallback{
    /**
     * 流程结束
     */
    void onComplete();
}
