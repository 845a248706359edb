/*
 * Tracks outgoing bridge requests that expect a reply. sendRequest stores the callback under a
 * nanoTime serial stamped on the message, and dispatchClientCallback later finds it by that
 * serial, delivers the data and drops the entry. Page loads and reset discard all pending
 * callbacks, so replies from an earlier page find nothing.
 */
package com.iqiyi.gcbridge;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class ClientProxy {
    private JsBridge bridge;
    private JsDispatcher dispatcher;
    private Map<Long, KeyValueStore<?>> pendingCallbacks = new HashMap<>();

    public ClientProxy(JsBridge bridge) {
        this.bridge = bridge;
        dispatcher = new JsDispatcher(bridge);
    }

    public void onNewPageLoaded() {
        if (JsBridge.DEBUG) {
            Log.d("ClientProxy", "ClientProxy, onNewPageLoaded");
        }
        pendingCallbacks.clear();
    }

    public void sendRequest(BridgeMessage message, Named invoker, KeyValueStore<?> callback) {
        // Without a callback nothing is registered and the message's serial is left as it was.
        if (callback != null) {
            long serialNo = System.nanoTime();
            pendingCallbacks.put(serialNo, callback);
            message.setSerialNo(serialNo);
        }
        dispatcher.dispatch(message, invoker);
    }

    public void dispatchClientCallback(BridgeMessage message, String data) {
        KeyValueStore callback = pendingCallbacks.get(message.getSerialNo());
        if (callback != null) {
            // Stores, under the message name, the value the callback itself returns for the key
            // data.
            callback.put(message.getName(), callback.get(data));
            // Each serial is answered at most once.
            pendingCallbacks.remove(message.getSerialNo());
        } else {
            if (JsBridge.DEBUG) {
                Log.w("ClientProxy", "dispatchClientCallback, no ClientCallback:" + message.getName());
            }
        }
    }

    public void execute(String jsMethod) {
        dispatcher.execute(jsMethod);
    }

    public void reset() {
        pendingCallbacks.clear();
        dispatcher.reset();
    }
}
