package com.iqiyi.falcon.webkit;

/** Why loading a resource failed. */
public abstract class WebResourceError {
    /**
     * A negative engine code describing the failure.
     */
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
