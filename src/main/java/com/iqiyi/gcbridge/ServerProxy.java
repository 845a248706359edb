/*
 * Receives calls from page JavaScript through onTransact, parses the header into a message and
 * routes it. Callbacks go back to the bridge for the client side. Other messages go to the handler
 * registered under the message name, which gets a CallSender bound to the message's session.
 * Registering a second handler with the same name replaces the first.
 */
package com.iqiyi.gcbridge;

import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

class ServerProxy {

    private JsBridge bridge;
    private Map<String, ServerHandler> handlers = new HashMap<>();

    public ServerProxy(JsBridge bridge) {
        this.bridge = bridge;
    }

    private void invokeServerHandler(BridgeMessage message, String data) {
        ServerHandler handler = handlers.get(message.getName());
        if (handler != null) {
            handler.handle(data, new CallSender(bridge, message.getSessionId()));
        } else {
            if (JsBridge.DEBUG) {
                Log.w("ServerProxy", "dispatchDirectInvoke, no ServerHandler:" + message.getName());
            }
        }
    }

    private void routeToClient(BridgeMessage message, String data) {
        bridge.dispatchClientCallback(message, data);
    }

    public void clearHandlers() {
        handlers.clear();
    }

    public void registerHandler(ServerHandler handler) {
        handlers.put(handler.getName(), handler);
    }

    /**
     * The annotation makes this method callable from WebView JavaScript; on Android 4.2 and later
     * only annotated methods are exposed.
     */
    @JavascriptInterface
    final public void onTransact(String header, String data) {

        if (JsBridge.DEBUG) {
            Log.d("ServerProxy", "ServerProxy#onTransact  " + header + "/" + data);
        }

        BridgeMessage message = BridgeMessage.parse(header);

        if (message.isCallback()) {
            routeToClient(message, data);
        } else {
            invokeServerHandler(message, data);
        }
    }
}
