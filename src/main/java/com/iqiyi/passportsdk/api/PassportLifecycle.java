/*
 * Three no-argument hooks for creation, resume and destruction.
 */
package com.iqiyi.passportsdk.api;

public interface PassportLifecycle {

    void onCreate();

    void onResume();

    void onDestroy();

}
