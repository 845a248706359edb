package com.velreren.net.adapter;

/**
 * Entry of the adapter API: its executor runs HttpRequests over the network stack, which is ready
 * once org.velreren.net.HttpManager has been initialized.
 */
public class HttpManager {

    private static final HttpManager sInstance = new HttpManager();

    /**
     * One executor serves every caller; it has no fields, so it holds nothing from one request to
     * the next.
     */
    final NetworkExecutor executor = new StackNetworkExecutor();

    public static HttpManager getInstance() {
        return sInstance;
    }

    public boolean isInitialized() {
        // This adapter has no setup of its own and reports the state of the stack.
        return org.velreren.net.HttpManager.getInstance().isInitialized();
    }
}
