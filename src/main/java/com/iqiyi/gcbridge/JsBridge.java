package com.iqiyi.gcbridge;

import android.util.Log;

import com.iqiyi.falcon.webkit.WebView;

/**
 * Joins a page and the app: the page calls {@link #JS_NAME}.onTransact(header, data) to reach a
 * registered {@link ServerHandler}, and gets its replies through {@link #JS_CLIENT}.onTransact.
 */
public class JsBridge {

    /**
     * Only turns on logging.
     */
    public static boolean DEBUG = false;

    /** The name the page finds the app's side under. */
    static final String JS_NAME = "GCBridge";
    /** The page's own receiver of the app's messages. */
    static final String JS_CLIENT = "window.GCBridgeClient";

    private WebView webView;
    private ServerProxy serverProxy;
    private ClientProxy clientProxy;
    private String pageUrl;

    public JsBridge(WebView webView, Class<?> webViewClass) {
        if (DEBUG) {
            Log.d("JsBridge", "JsBridge on " + webViewClass.getName());
        }
        this.webView = webView;
        serverProxy = new ServerProxy(this);
        clientProxy = new ClientProxy(this);
        // From here the page can call serverProxy; both proxies already exist.
        webView.addJavascriptInterface(serverProxy, JS_NAME);
    }

    WebView getWebView() {
        return webView;
    }

    public void register(ServerHandler handler) {
        serverProxy.registerHandler(handler);
    }

    /**
     * Called when a page has finished loading; a new page drops the callbacks of the old one.
     */
    public void monitor(String url) {
        // A null URL or a repeat of the current page keeps the callbacks; only a different URL
        // drops them.
        if (url != null && !url.equals(pageUrl)) {
            pageUrl = url;
            clientProxy.onNewPageLoaded();
        }
    }

    public void destroy() {
        serverProxy.clearHandlers();
        clientProxy.reset();
    }

    void dispatchServerCallback(BridgeMessage message, Named callback) {
        clientProxy.sendRequest(message, callback, null);
    }

    void dispatchClientCallback(BridgeMessage message, String data) {
        clientProxy.dispatchClientCallback(message, data);
    }
}
