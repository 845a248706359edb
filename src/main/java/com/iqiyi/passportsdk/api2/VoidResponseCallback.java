/*
 * Turns a raw JSON reply into a callback that carries no payload. parseResponse chooses between
 * onSuccess(null) and onError(msg) based on the response's fields. onError passes its value
 * straight on. If the wrapped callback is null, every outcome is dropped.
 */
package com.iqiyi.passportsdk.api2;

import com.iqiyi.passportsdk.api.http.HttpCallback;

import org.json.JSONObject;

public class VoidResponseCallback implements HttpCallback {
    private HttpCallback<Void> callback;

    @Override
    public void onSuccess(Object result) {
        // A result that is not a JSONObject throws ClassCastException here.
        parseResponse((JSONObject) result);
    }

    public VoidResponseCallback(HttpCallback<Void> callback) {
        this.callback = callback;
    }

    public void parseResponse(JSONObject response) {
        String code = response.optString("");
        String msg = response.optString("msg");

        if ("".equals(code)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else if ("".equals(code)) {
            if (callback != null) {
                callback.onError("" + msg);
            }
        } else {
            if (callback != null) {
                callback.onError(msg);
            }
        }
    }

    @Override
    public void onError(Object result) {
        if (callback != null) {
            callback.onError(result);
        }
    }
}
