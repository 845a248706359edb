package org.velreren.video.module.icommunication.ipc.callback;

import android.os.RemoteException;

import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ipc.IPCResponse;

/**
 * Ipc调用介质中callback的适配器，将局部进程AIDL的返回格式，转换成模块callback格式
 */
public class IpcCallbackAdapter<V> extends IpcCallback.IpcCallbackStub {
    private ModuleCallback<V> callback;

    public void setCallback(ModuleCallback<V> callback) {
        this.callback = callback;
    }

    /**
     * Hands the callback whichever payload the response marks as primary or secondary. A null
     * response is delivered as null. With no callback set, the result is dropped.
     */
    @Override
    public void onSuccess(IPCResponse result) throws RemoteException {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result.isPrimary() ? (V) result.getPrimaryData() : (V) result.getSecondaryData());
            } else {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Errors pick the payload the same way, but pass it on without a cast.
     */
    @Override
    public void onFailure(IPCResponse result) throws RemoteException {
        if (callback != null) {
            if (result != null) {
                callback.onError(result.isPrimary() ? result.getPrimaryData() : result.getSecondaryData());
            } else {
                callback.onError(null);
            }
        }
    }
}
