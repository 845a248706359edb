/*
 * Lets a server handler send data back through the bridge, stamping each message with the session
 * id this sender was built with.
 */
package com.iqiyi.gcbridge;

public class CallSender {

    private JsBridge bridge;
    private long sessionId;

    public CallSender(JsBridge bridge, long sessionId) {
        this.bridge = bridge;
        this.sessionId = sessionId;
    }

    public void send(String data, Named callback) {
        BridgeMessage message = BridgeMessage.create(sessionId, data);
        bridge.dispatchServerCallback(message, callback);
    }

    public void sendWithOption(String data, Named callback, boolean cancelPending) {
        BridgeMessage message = BridgeMessage.create(sessionId, data);
        // Only the flag differs from send; the message and the dispatch path are the same.
        message.setCancelPending(cancelPending);
        bridge.dispatchServerCallback(message, callback);
    }
}
