package org.velreren.video.module.icommunication.ipc.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import org.velreren.video.module.icommunication.ipc.IPCRequest;
import org.velreren.video.module.icommunication.ipc.IPCResponse;
import org.velreren.video.module.icommunication.ipc.callback.ModuleManager;

/**
 * The host process's binder interface: the two calls of the hand-written binder
 * ipc.callback.ModuleManager, whose stub, proxy and transaction codes it uses.
 */
public interface IHostCommunication extends ModuleManager {

    abstract class Stub extends ModuleManager.ModuleManagerStub implements IHostCommunication {

        /**
         * The stub itself for a caller in the same process, else a proxy over the remote binder.
         */
        public static IHostCommunication asInterface(IBinder obj) {
            // ModuleManager's own lookup decides between the local stub and a remote proxy.
            ModuleManager manager = ModuleManager.ModuleManagerStub.asInterface(obj);
            // null stays null, and a local stub that is already an IHostCommunication is returned
            // as it is.
            if (manager == null || manager instanceof IHostCommunication) {
                return (IHostCommunication) manager;
            }
            // Otherwise the ModuleManager is wrapped; each call passes straight through, so the
            // transaction codes stay ModuleManager's.
            return new Proxy(manager);
        }

        private static class Proxy implements IHostCommunication {
            private final ModuleManager remote;

            Proxy(ModuleManager remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The wrapped manager's binder, so asInterface on it reaches the same object
                // again.
                return remote.asBinder();
            }

            @Override
            public void sendDataToModule(IPCRequest request) throws RemoteException {
                remote.sendDataToModule(request);
            }

            @Override
            public IPCResponse getDataFromModule(IPCRequest request) throws RemoteException {
                return remote.getDataFromModule(request);
            }
        }
    }
}
