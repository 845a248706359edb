/*
 * Binder interface with one method, callback, that delivers an IPCCallbackResult to another
 * process. The stub receives the transaction and unpacks the result, the nested proxy packs a
 * result and sends it to a remote binder, and asInterface chooses between the two.
 */
package com.iqiyi.cable;

public interface IPCCallback extends android.os.IInterface {

    void callback(IPCCallbackResult result) throws android.os.RemoteException;

    abstract class IPCCallbackStub extends android.os.Binder implements com.iqiyi.cable.IPCCallback {

        private static final String DESCRIPTOR = "com.iqiyi.cable.IPCCallback";
        static final int TRANSACTION_callback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Null gives null. The local object is returned only when the binder was registered under
         * this descriptor in this process, which skips parcelling; any other binder is wrapped in
         * a proxy.
         */
        public static com.iqiyi.cable.IPCCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.iqiyi.cable.IPCCallback))) {
                return ((com.iqiyi.cable.IPCCallback) iin);
            }
            return new IPCCallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers an interface query with the descriptor, so callers can check which
                // interface the binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_callback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.iqiyi.cable.IPCCallbackResult _arg0;
                    // A leading int marks presence: 0 means a null result, any other value means a
                    // parcelled IPCCallbackResult follows; the proxy writes 1 or 0 to match.
                    if ((0 != data.readInt())) {
                        _arg0 = com.iqiyi.cable.IPCCallbackResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.callback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class IPCCallbackProxy implements com.iqiyi.cable.IPCCallback {
            private android.os.IBinder remote;

            IPCCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void callback(com.iqiyi.cable.IPCCallbackResult result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that waits for the other side's
                    // onTransact; readException then rethrows any exception the remote side
                    // reported.
                    remote.transact(TRANSACTION_callback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
