/*
 * Keeps one process-wide Binder link to HostService and forwards module requests over it. connect
 * starts and binds the service. onServiceConnected then stores the IHostCommunication proxy and
 * its ServiceConnection, calls the listener and registers the death recipient. The proxy and the
 * connection are the shared state: isConnected needs both, send and sendForResponse need the
 * proxy, and a disconnect or host death clears both. After a host death the recipient rebinds with
 * no listener until the retry budget runs out.
 */
package org.velreren.video.module.icommunication.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.IHostCommunication;

public class BaseCommunication {

    public interface ConnectListener {
        void onConnected();
    }

    /**
     * Upper bound on automatic rebinds after a host death; it is public and static, so it can be
     * changed on the singleton before a death happens.
     */
    public static int maxRetryCount = 5;
    /**
     * Counts rebinds made by the death recipient; nothing shown resets it, so with the default of
     * 5 the sixth death leaves the link down.
     */
    private int retryCount = 0;

    private IHostCommunication communicationStub = null;
    private ServiceConnection hostConnection = null;
    // 宿主进程死亡后重新绑定
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            CoreLog.debug(TAG, "bindToHostProcess host process die...");
            if (communicationStub != null)
                communicationStub.asBinder().unlinkToDeath(this, 0);
            // Both fields are cleared so isConnected reports false and send drops requests until a
            // new onServiceConnected arrives.
            communicationStub = null;
            hostConnection = null;
            if (retryCount < maxRetryCount) {
                retryCount++;
                CoreLog.debug(TAG, "bindToHostProcess host process die, try to reconnect to host service, retry_time=" + retryCount);
                // Rebinds with a null listener, so the original connect caller is not notified
                // again; the new proxy is stored silently.
                bindHostService(null);
            }
        }
    };

    public boolean isConnected() {
        return communicationStub != null && hostConnection != null;
    }

    public void connect(ConnectListener mListener) {
        // Binds only while ModuleManager reports not initialized and no link exists; otherwise the
        // call does nothing and the listener is never invoked.
        if (!ModuleManager.getInstance().isInitialized() && !isConnected()) {
            bindHostService(mListener);
        }
    }

    private void bindHostService(final ConnectListener mListener) {
        if (CoreLog.isDebug())
            CoreLog.debug(TAG, "bindToHostProcess and processName:",ModuleManager.getInstance().getProcessName() );
        Context context = ModuleManager.getInstance().getContext();

        if (context == null) {
            // Without a context nothing can be bound; the failure is reported and the listener is
            // never called.
            ExceptionUtils.report(new RuntimeException("context is null"),"HostServiceManager#bindToHostProcess");
            return;
        }
        Intent mIntent = new Intent(context, HostService.class);
        ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                CoreLog.debug(TAG, "bindToHostProcess->onServiceConnected..");
                communicationStub = IHostCommunication.Stub.asInterface(service);
                // Storing this connection object here means isConnected turns true only once a
                // service has actually been delivered.
                hostConnection = this;
                // The listener is told before linkToDeath runs; the proxy is already stored, so
                // send works from inside onConnected.
                if (mListener != null)
                    mListener.onConnected();

                try {
                    service.linkToDeath(deathRecipient, 0);
                } catch (RemoteException e) {
                    CoreLog.error(TAG, "error=", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                CoreLog.debug(TAG, "bindToHostProcess->onServiceDisconnected..");
                communicationStub = null;
                hostConnection = null;
            }
        };
        try {
            // The service is started as well as bound, so it keeps running when this binding goes
            // away; BIND_AUTO_CREATE creates it if needed. Failures here are only logged.
            ModuleManager.getInstance().getContext().startService(mIntent);
            ModuleManager.getInstance().getContext().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            CoreLog.error(TAG, "error=", e);
        }
    }

    /**
     * Fire-and-forget: without a proxy the request is dropped silently, and a RemoteException is
     * logged, not thrown. The method is synchronized, so callers on the singleton take turns.
     */
    public synchronized <V extends ModuleBean> void send(IPCRequest<V> mRequest) {
        if (communicationStub != null)
            try {
                communicationStub.sendDataToModule(mRequest);
            } catch (RemoteException e) {
                CoreLog.error(TAG, "error=", e);
            }
    }

    /**
     * Returns null both when not connected and when the remote call fails, so callers cannot tell
     * the two cases apart from the result.
     */
    public synchronized <V extends ModuleBean> IPCResponse sendForResponse(IPCRequest<V> mRequest) {
        if (communicationStub != null)
            try {
                return communicationStub.getDataFromModule(mRequest);
            } catch (RemoteException e) {
                CoreLog.error(TAG, "error=", e);
            }
        return null;
    }

    private static final String TAG = "BaseCommunication";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final BaseCommunication instance = new BaseCommunication();
    }

    public static BaseCommunication getInstance() {
        return SingletonHolder.instance;
    }
}
