/*
 * Binder interface for the bridge: invoke runs a call and returns its result, while invokeAsync
 * hands over a call whose result comes back through the callback binder inside the invocation. The
 * stub registers itself under its descriptor and sends each incoming transaction, by code, to one
 * of the two methods.
 */
package com.iqiyi.cable;

public interface IPCable extends android.os.IInterface {

    IPCInvokeResult invoke(IPCInvocation invocation) throws android.os.RemoteException;

    void invokeAsync(IPCInvocation invocation) throws android.os.RemoteException;

    abstract class IPCableStub extends android.os.Binder implements IPCable {

        private static final String DESCRIPTOR = "com.iqiyi.cable.IPCable";
        static final int TRANSACTION_invoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_invokeAsync = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public IPCableStub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the stub
            // itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation _arg0 = null;
                    // A zero presence int means no invocation was sent, so null is passed on, and
                    // the bridge turns that into a null result.
                    if ((0 != data.readInt())) {
                        _arg0 = IPCInvocation.CREATOR.createFromParcel(data);
                    }
                    IPCInvokeResult _result = this.invoke(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The reply carries a presence int and then the result; a null result from
                        // invoke is sent as a single 0.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_invokeAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation _arg0 = null;
                    if ((0 != data.readInt())) {
                        _arg0 = IPCInvocation.CREATOR.createFromParcel(data);
                    }
                    // Nothing is written to the reply after invokeAsync; any result reaches the
                    // caller only through the callback binder.
                    this.invokeAsync(_arg0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
