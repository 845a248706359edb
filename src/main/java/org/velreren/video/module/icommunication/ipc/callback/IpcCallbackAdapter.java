package org.velreren.video.module.icommunication.ipc.callback;

import android.os.RemoteException;

import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ipc.IPCResponse;
import org.velreren.video.module.icommunication.ipc.aidl.IHostCallback;

/**
 * Ipc调用介质中callback的适配器，将局部进程AIDL的返回格式，转换成模块callback格式
 */
public class IpcCallbackAdapter<V> extends IHostCallback.Stub {
    private ModuleCallback<V> callback;

    public void setCallback(ModuleCallback<V> callback) {
        this.callback = callback;
    }

    /**
     * Hands the callback the Parcelable or the Serializable payload, as the response marks it. A null
     * response is delivered as null. With no callback set, the result is dropped.
     */
    @Override
    public void onSuccess(IPCResponse result) throws RemoteException {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result.isParcelable() ? (V) result.getParcelable() : (V) result.getSerializable());
            } else {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Errors pick the payload the same way, but pass it on without a cast.
     */
    @Override
    public void onError(IPCResponse result) throws RemoteException {
        if (callback != null) {
            if (result != null) {
                callback.onError(result.isParcelable() ? result.getParcelable() : result.getSerializable());
            } else {
                callback.onError(null);
            }
        }
    }
}
