/*
 * Serves the IHostCommunication interface that BaseCommunication binds to. Each request goes to
 * the module that ModuleManager returns for the request's target name. sendDataToModule is one-way
 * unless the request carries a callback binder; then the module's result or error is packed into
 * an IPCResponse and sent back through IHostCallback. getDataFromModule blocks the caller and
 * returns the packed result directly. Both paths put a Parcelable result in the parcelable slot,
 * any other Serializable in the serializable slot, and reject other types.
 */
package org.velreren.video.module.icommunication.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.io.Serializable;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.IHostCallback;
import org.velreren.video.module.icommunication.ipc.aidl.IHostCommunication;

public class HostService extends Service {
    private static final String TAG = "HostService";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        CoreLog.debug(TAG, "HostService onBind....");
        // A new stub is built for each onBind call; its methods keep no state of their own.
        return createBinder();
    }

    private IHostCommunication.Stub createBinder() {

        return new IHostCommunication.Stub() {
            /**
             * 跨进程发送消息，请求带回调时通过回调返回结果
             */
            @Override
            public void sendDataToModule(final IPCRequest mRequeset) throws RemoteException {
                // A null request is only logged; the call still returns normally to the caller.
                if (mRequeset == null) {
                    CoreLog.debug(TAG, "sendDataToModule but mRequest is null");
                } else {
                    CoreLog.debug(TAG, "sendDataToModule:" + mRequeset.toString());
                    if(mRequeset.getCallbackBinder() == null) {
                        //发送后不回调
                        ModuleManager.getInstance().getModule(mRequeset.getToModule(), false).sendDataToModule(mRequeset.getBean());
                    } else {
                        // Turns the binder carried in the request into an IHostCallback proxy,
                        // which the module callback below reports to.
                        final IHostCallback mAdilCallback = IHostCallback.Stub.asInterface(mRequeset.getCallbackBinder());
                        ModuleManager.getInstance().getModule(mRequeset.getToModule(), false).sendDataToModule(mRequeset.getBean(), new ModuleCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {
                                if (mAdilCallback != null) {
                                    IPCResponse mResponse = new IPCResponse();
                                    // A null result still produces a reply, with neither slot
                                    // filled. Parcelable is checked first, so a result that is
                                    // both Parcelable and Serializable travels as Parcelable.
                                    if (result != null) {
                                        if (result instanceof Parcelable) {
                                            mResponse.setParcelable((Parcelable) result);
                                        } else if (result instanceof Serializable) {
                                            mResponse.setSerializable((Serializable) result);
                                        } else {
                                            CoreLog.error(TAG, "sendDataToModule not support result..." + mRequeset.toString());
                                            // The exception is thrown inside onSuccess before the
                                            // remote callback is reached, so the caller gets
                                            // neither onSuccess nor onError for this request.
                                            throw new IllegalArgumentException("sendDataToModule not support result...");
                                        }
                                    }
                                    try {
                                        mAdilCallback.onSuccess(mResponse);
                                    } catch (RemoteException e) {
                                        CoreLog.error(TAG, "error=", e);
                                    }
                                }
                            }

                            @Override
                            public void onError(Object error) {
                                IPCResponse mResponse = new IPCResponse();
                                try {
                                    // Errors always cross as a String in the serializable slot:
                                    // the error's toString, or a fixed text when the error is
                                    // null.
                                    mResponse.setSerializable(error != null ? error.toString() : "unknow error!");
                                    mAdilCallback.onError(mResponse);
                                } catch (RemoteException e) {
                                    CoreLog.error(TAG, "error=", e);
                                }
                            }
                        });
                    }
                }
            }


            /**
             * 同步调用
             */
            @Override
            public IPCResponse getDataFromModule(IPCRequest mRequest) throws RemoteException {
                // Runs synchronously on the binder thread serving the call; the calling process
                // waits until this returns.
                Object result = ModuleManager.getInstance().getModule(mRequest.getToModule(), false).getDataFromModule(mRequest.getBean());
                IPCResponse mResponse = new IPCResponse();
                // Same packing as the callback path; an unsupported type is thrown here, inside
                // the remote call, instead of returning a response.
                if (result != null) {
                    if (result instanceof Parcelable) {
                        mResponse.setParcelable((Parcelable) result);
                    } else if (result instanceof Serializable) {
                        mResponse.setSerializable((Serializable) result);
                    } else {
                        throw new IllegalArgumentException("getDataFromModule not support result...");
                    }
                }
                return mResponse;
            }
        };
    }
}
