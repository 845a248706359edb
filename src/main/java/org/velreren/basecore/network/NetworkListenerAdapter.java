/*
 * Listener base with empty bodies for the connectivity callback and for nine status callbacks, so
 * subclasses override only the ones they need.
 */
package org.velreren.basecore.network;

import org.velreren.basecore.utils.NetworkStatus;

public abstract class NetworkListenerAdapter implements ConnectivityListener {

    /**
     * Starts false; nothing in this class updates it, including onConnectivityChanged.
     */
    public boolean isConnected = false;

    /**
     * Does nothing, so isConnected stays unchanged unless a subclass overrides this method and
     * sets it.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
    }

    /**
     * Each onStatus method ignores its NetworkStatus; the annotation silences the warning about
     * the unused parameter.
     */
    @SuppressWarnings("UnusedParameters")
    public void onStatusA(NetworkStatus status){
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusB(NetworkStatus status) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusC(NetworkStatus status) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusD(NetworkStatus status) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusE(NetworkStatus status) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusF(NetworkStatus status) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusG(NetworkStatus status) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusH(NetworkStatus sta) {
        // 未使用
    }

    @SuppressWarnings("UnusedParameters")
    public void onStatusI(NetworkStatus sta) {
        // 未使用
    }
}
