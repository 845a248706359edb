package com.iqiyi.passportsdk;

/**
 * A hook the host app gives the passport SDK (see PassportConfig.callback).
 */
public interface PassportCallback {
    /**
     * Called with no arguments; the field the host sets it on says when.
     */
    void invoke();
}
