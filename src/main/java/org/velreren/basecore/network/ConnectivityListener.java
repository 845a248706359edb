/*
 * Callback told whether the device is connected after a connectivity change.
 */
package org.velreren.basecore.network;

/**
 * 网络监听的接口
 */
public interface ConnectivityListener {

    
    public void onConnectivityChanged(boolean isConnected);
}
