/*
 * Binder interface through which the host returns a module's answer to a caller, with a Stub for
 * the receiving side and a Proxy for the sending side. Proxy writes the interface token, a
 * presence flag and the response into a parcel and transacts synchronously. Stub checks the token,
 * rebuilds the response and dispatches to onSuccess or onError by transaction code.
 */
package org.velreren.video.module.icommunication.ipc.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCResponse;

/**
 * The caller's callback binder, carried in IPCRequest: the host reports a module's result or error
 * through it.
 */
public interface IHostCallback extends IInterface {

    void onSuccess(IPCResponse response) throws RemoteException;

    void onError(IPCResponse response) throws RemoteException;

    abstract class Stub extends Binder implements IHostCallback {
        private static final String DESCRIPTOR = "org.velreren.video.module.icommunication.ipc.aidl.IHostCallback";
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The two codes must stay the same on both sides, since Proxy sends them and onTransact
         * switches on them.
         */
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHostCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IHostCallback) {
                return (IHostCallback) iin;
            }
            // A binder from another process gets a Proxy, so its calls are marshalled, while a
            // local stub is returned as it is and called directly.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int says whether a response follows; 0 means the Proxy was given
                    // null, and the callback then gets null too.
                    IPCResponse response = data.readInt() != 0 ? IPCResponse.CREATOR.createFromParcel(data) : null;
                    if (code == TRANSACTION_onSuccess) {
                        onSuccess(response);
                    } else {
                        onError(response);
                    }
                    // writeNoException lets the sender's readException return normally.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHostCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(IPCResponse response) throws RemoteException {
                call(TRANSACTION_onSuccess, response);
            }

            @Override
            public void onError(IPCResponse response) throws RemoteException {
                call(TRANSACTION_onError, response);
            }

            private void call(int code, IPCResponse response) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order here must match the read order in onTransact: token, then
                    // presence flag, then the response fields.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null) {
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes the call block until the other side has run the callback and
                    // written its reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
