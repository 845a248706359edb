package com.iqiyi.passportsdk.interflow.core;

import android.content.Intent;

import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * The other side of interflow: another app of the family asks this app to authorize it with the
 * signed-in account. The request comes as an intent with the extra EXTRA_REQUEST; requestData keeps
 * it for the authorization page.
 */
public class InterflowCore {

    public static final String EXTRA_REQUEST = "INTERFLOW_AUTHORIZE_REQUEST";

    /**
     * One per process, so requestData outlives the activity that set it.
     */
    private static final InterflowCore INSTANCE = new InterflowCore();

    /** The last authorization request this app was started with. */
    public String requestData;

    public static InterflowCore getInstance() {
        return INSTANCE;
    }

    private InterflowCore() {
    }

    /** Whether intent asks for an authorization; if so its request becomes requestData. */
    public boolean isAuthorizeRequest(Intent intent) {
        String request = PassportUtils.getStringExtra(intent, EXTRA_REQUEST);
        // A null or empty extra is no request.
        if (request == null || request.length() == 0) {
            return false;
        }
        // Set only for a real request. An intent without one keeps the earlier requestData.
        requestData = request;
        return true;
    }
}
