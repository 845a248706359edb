package com.iqiyi.falcon.webkit;

import android.net.Uri;

/** A page's request for protected resources (camera, microphone...), granted or denied once. */
public abstract class PermissionRequest {
    /**
     * The origin of the page asking.
     */
    public abstract Uri getOrigin();

    public abstract String[] getResources();

    /**
     * Grants only the resources listed.
     */
    public abstract void grant(String[] resources);

    public abstract void deny();
}
