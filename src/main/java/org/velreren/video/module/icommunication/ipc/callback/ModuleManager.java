/*
 * Defines a two-call Binder interface for handing an IPCRequest to a module: a one-way send and a
 * blocking get that returns an IPCResponse. The stub's asInterface gives callers in the same
 * process the object itself and wraps any other binder in a proxy. The proxy writes a presence int
 * (1 followed by the request, or 0 for null) after the interface token. onTransact reads the same
 * layout back and calls the implementation. Both sides must share the descriptor and the
 * transaction codes.
 */
package org.velreren.video.module.icommunication.ipc.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.IPCResponse;

/**
 * 模块管理的AIDL解释
 */
public interface ModuleManager extends IInterface {
	
	void sendDataToModule(IPCRequest request) throws RemoteException;
	
	IPCResponse getDataFromModule(IPCRequest request) throws RemoteException;
	
	public static abstract class ModuleManagerStub extends Binder implements ModuleManager {
		
		/**
		 * The proxy writes this as the interface token and onTransact checks it with
		 * enforceInterface, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl";
		
		public ModuleManagerStub() {
			// Registering the descriptor lets queryLocalInterface find this object, so
			// same-process callers skip marshalling.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an org.velreren.video.module.icommunication.ipc.aidl.ModuleManagerAidl interface,
		 * generating a proxy if needed.
		 */
		public static ModuleManager asInterface(IBinder obj) {
			if (obj == null) {
                return null;
			}
			
			// A non-null local interface means the binder lives in this process, so calls go
			// straight to the object.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof ModuleManager){
				return (ModuleManager) iin;
			}
			
			return new ModuleManagerProxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers a descriptor query with the same descriptor string.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				
				// Nothing is written to reply here, because the proxy sends this call with a null
				// reply parcel and FLAG_ONEWAY.
				case TRANSACTION_sendDataToModule: {
					data.enforceInterface(DESCRIPTOR);
					
					IPCRequest _arg0;
					// Reads the presence int the proxy wrote: 0 means the request was null and no
					// request body follows.
					if (data.readInt() != 0) {
						_arg0 = IPCRequest.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					
					this.sendDataToModule(_arg0);
					
					return true;
				}
				
				case TRANSACTION_getDataFromModule: {
					data.enforceInterface(DESCRIPTOR);
					IPCRequest _arg0;
					
					if (data.readInt() != 0) {
						_arg0 = IPCRequest.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					
					IPCResponse _result = this.getDataFromModule(_arg0);
					
					// The status goes first so that the proxy's readException finds it before the
					// result.
					reply.writeNoException();
					
					// Uses the same 1/0 presence marker for the result, and the proxy reads it
					// back before unparcelling.
					if (_result != null) {
						reply.writeInt(1);
						_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					
					return true;
				}
			}
			
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class ModuleManagerProxy implements ModuleManager {
			private IBinder remote;
			
			ModuleManagerProxy(IBinder remote) {
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public void sendDataToModule(IPCRequest request) throws RemoteException {
				Parcel _data = Parcel.obtain();
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					if (request != null) {
						_data.writeInt(1);
						request.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					
					// With FLAG_ONEWAY, transact returns without waiting, so an exception thrown
					// by the remote implementation does not come back to the caller.
					remote.transact(TRANSACTION_sendDataToModule, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override
			public IPCResponse getDataFromModule(IPCRequest request) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				IPCResponse _result;
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					
					if (request != null) {
						_data.writeInt(1);
						
						request.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
						
					}
					
					// Blocks until the remote onTransact has filled in the reply.
					remote.transact(TRANSACTION_getDataFromModule, _data, _reply, 0);
					
					// Rethrows any exception the remote side reported, before the result is read.
					_reply.readException();
					
					if (_reply.readInt() != 0) {
						_result = IPCResponse.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				
				return _result;
			}
		}
		
		/**
		 * The codes are counted from FIRST_CALL_TRANSACTION, so reordering them changes the wire
		 * codes that both sides must agree on.
		 */
		static final int TRANSACTION_sendDataToModule = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getDataFromModule = IBinder.FIRST_CALL_TRANSACTION + 1;
	}
}
