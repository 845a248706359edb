/*
 * Turns a raw JSON reply into a callback that receives a JSONArray. onSuccess casts the result and
 * hands it to parseResponse, which checks the "code" field. It then forwards either the "data"
 * array or the "msg" text. onError passes its value straight on.
 */
package com.iqiyi.passportsdk.api2;

import com.iqiyi.passportsdk.api.http.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayCallback implements HttpCallback {
    private HttpCallback<JSONArray> callback;

    @Override
    public void onSuccess(Object result) {
        // A result that is not a JSONObject throws ClassCastException here, and a null result
        // fails inside parseResponse.
        parseResponse((JSONObject) result);
    }

    public JsonArrayCallback(HttpCallback<JSONArray> callback) {
        this.callback = callback;
    }

    public void parseResponse(JSONObject response) {
        String code = response.optString("code");
        String msg = response.optString("msg");

        // Only "A00000" leads to onSuccess, and every other code reports msg. optJSONArray returns
        // null when "data" is missing or is not an array, so the callback can receive null.
        if ("A00000".equals(code)) {
            JSONArray dataJson = response.optJSONArray("data");
            if (callback != null) {
                callback.onSuccess(dataJson);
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
