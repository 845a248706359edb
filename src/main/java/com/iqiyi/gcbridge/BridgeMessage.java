package com.iqiyi.gcbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of one message across the bridge, carried as JSON:
 * {"name":..., "sessionId":..., "serialNo":..., "callback":..., "cancelPending":...}.
 * A call from the page names a handler and its session; a callback answers an earlier call.
 */
class BridgeMessage {

    private String name;
    private long sessionId;
    private long serialNo;
    private boolean callback;
    /**
     * Only ever sent to the page; parse never reads it, so it stays false on a parsed header.
     */
    private boolean cancelPending;

    /**
     * A callback to the page's session, named by its outcome ("success", "fail").
     */
    public static BridgeMessage create(long sessionId, String name) {
        BridgeMessage message = new BridgeMessage();
        message.name = name;
        message.sessionId = sessionId;
        // Marks the message as an answer to the session, not a call to a handler.
        message.callback = true;
        return message;
    }

    /**
     * Reads a header sent by the page; keys it leaves out keep their defaults.
     */
    public static BridgeMessage parse(String header) {
        BridgeMessage message = new BridgeMessage();
        try {
            JSONObject json = new JSONObject(header);
            // A missing key gives "" here; a header that is not JSON leaves the name null.
            message.name = json.optString("name");
            // Missing or non-numeric ids read as 0.
            message.sessionId = json.optLong("sessionId");
            message.serialNo = json.optLong("serialNo");
            message.callback = json.optBoolean("callback");
        } catch (JSONException e) {
            // A malformed header is not an error to the caller: the message comes back with its
            // defaults.
            e.printStackTrace();
        }
        return message;
    }

    String toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null name leaves "name" out of the
            // JSON.
            json.put("name", name);
            json.put("sessionId", sessionId);
            json.put("serialNo", serialNo);
            json.put("callback", callback);
            json.put("cancelPending", cancelPending);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean isCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(long serialNo) {
        this.serialNo = serialNo;
    }

    public void setCancelPending(boolean cancelPending) {
        this.cancelPending = cancelPending;
    }
}
