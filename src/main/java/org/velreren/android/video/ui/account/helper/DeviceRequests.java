/*
 * Sends one-way account requests to the passport service for the signed-in user. Each method
 * builds an asynchronous JSON request and takes the uid query parameter from the current session.
 * It hands the request to the shared HTTP proxy with no callback, so callers never see the
 * response or any failure.
 */
package org.velreren.android.video.ui.account.helper;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;

import org.json.JSONObject;

public class DeviceRequests
{
    public static final boolean FALSE = false;
    public static final boolean TRUE = true;

    public static void removeMasterDevice()
    {
        // The user id is appended to the query string as is, without URL encoding.
        final HttpRequest2<JSONObject> request = HttpRequest2.create(JSONObject.class).enableAsync().setUrl("https://passport.video.example/apis/dev/del_master_device.action?uid=" + PassportSession.getUserId()).setCallback((HttpCallback) null);
        PassportManager.getHttpProxy().send(request);
    }

    public static void clearVerifyPhone()
    {
        // Same pattern as removeMasterDevice, differing only in the action path. The method
        // returns without waiting for the server.
        final HttpRequest2<JSONObject> request = HttpRequest2.create(JSONObject.class).enableAsync().setUrl("https://passport.video.example/apis/dev/clear_verify_phone.action?uid=" + PassportSession.getUserId()).setCallback((HttpCallback) null);
        PassportManager.getHttpProxy().send(request);
    }

}
