/*
 * Robolectric tests for HostService, which exposes ModuleManager modules through an AIDL binder.
 * bindHost registers a host module and keeps the binder from onBind. Calls go through
 * IHostCommunication with an IPCRequest naming the module. They come back as an IPCResponse
 * holding either a Serializable or a Parcelable, and callbacks return through a binder from
 * IpcCallbackAdapter. fromOtherProcess wraps a binder so that every argument and answer crosses
 * through Parcels.
 */
package org.velreren.video.module.icommunication.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.icommunication.BaseModule;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.icommunication.ipc.aidl.IHostCommunication;
import org.velreren.video.module.icommunication.ipc.callback.IpcCallbackAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HostServiceTest {

    /** A module in the host process: answers with text, or with the bean itself for action 2. */
    static class HostModule extends BaseModule<ClientExBean> {
        @Override
        public <V> V getDataFromModule(ClientExBean bean) {
            // Action 2 returns the bean itself, a Parcelable, and every other action returns a
            // String.
            return (V) (bean.getAction() == 2 ? bean : "host-" + bean.getAction());
        }

        @Override
        public <V> void sendDataToModule(ClientExBean bean, ModuleCallback<V> callback) {
            if (bean.getAction() == 1) {
                callback.onSuccess((V) ("sent-" + bean.getAction()));
            } else {
                // The error is an exception, whose text the recorder shows as
                // "java.lang.IllegalStateException: no action 3".
                callback.onError(new IllegalStateException("no action " + bean.getAction()));
            }
        }

        @Override
        public String getModuleName() {
            return "host.module";
        }
    }

    static class Recorder extends ModuleCallback<Object> {
        final List<Object> results = new ArrayList<>();

        @Override
        public void onSuccess(Object result) {
            // The prefixes let one list hold both outcomes in the order they arrived.
            results.add("ok:" + result);
        }

        @Override
        public void onError(Object error) {
            results.add("error:" + error);
        }
    }

    /** The same binder seen from another process: every call goes through Parcels. */
    static IBinder fromOtherProcess(final IBinder host) {
        // A plain Binder has no local interface attached, so asInterface cannot return the host
        // object and must build a proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the parcels on unchanged to the real host binder.
                return host.transact(code, data, reply, flags);
            }
        };
    }

    private IBinder hostBinder;

    @Before
    public void bindHost() {
        // Registered in the singleton before the service is created, so lookups by this name find
        // it.
        ModuleManager.getInstance().registerModule("host.module", new HostModule());
        HostService service = Robolectric.buildService(HostService.class).create().get();
        // The kept binder is used directly in one test and through fromOtherProcess in the other.
        hostBinder = service.onBind(new Intent());
    }

    @Test
    public void boundCallerGetsTheModulesAnswer() throws RemoteException {
        // On the service's own binder, asInterface can return the local object, so no parcelling
        // takes place.
        IHostCommunication host = IHostCommunication.Stub.asInterface(hostBinder);
        IPCResponse response = host.getDataFromModule(new IPCRequest<>(new ClientExBean(7), "host.module"));
        // A String answer travels on the Serializable side of the response.
        assertFalse(response.isParcelable());
        assertEquals("host-7", response.getSerializable());
    }

    @Test
    public void callerInAnotherProcessGetsAnswersAndCallbacksAcrossParcels() throws RemoteException {
        IHostCommunication host = IHostCommunication.Stub.asInterface(fromOtherProcess(hostBinder));

        assertEquals("host-5", host.getDataFromModule(new IPCRequest<>(new ClientExBean(5), "host.module")).getSerializable());
        ClientExBean sent = new ClientExBean(2);
        IPCResponse parcelled = host.getDataFromModule(new IPCRequest<>(sent, "host.module"));
        assertTrue(parcelled.isParcelable());
        // The bean was copied through a Parcel, so the caller gets a different object with the
        // same action.
        assertNotSame(sent, parcelled.getParcelable());
        assertEquals(2, ((ClientExBean) parcelled.getParcelable()).getAction());
        // no module of that name: an empty answer
        IPCResponse empty = host.getDataFromModule(new IPCRequest<>(new ClientExBean(5), "absent"));
        assertFalse(empty.isParcelable());
        // An absent module name yields a response with no value rather than an error.
        assertEquals(null, empty.getSerializable());

        Recorder recorder = new Recorder();
        // Action 1 takes HostModule's success path and action 3 takes its error path.
        for (int action : new int[]{1, 3}) {
            // Each request gets its own adapter, all wired to the one recorder, so both outcomes
            // land in one list.
            IpcCallbackAdapter<Object> adapter = new IpcCallbackAdapter<>();
            adapter.setCallback(recorder);
            IPCRequest<ClientExBean> request = new IPCRequest<>(new ClientExBean(action), "host.module");
            // The callback binder is wrapped as well, so results also return through Parcels.
            request.setCallbackBinder(fromOtherProcess(adapter));
            host.sendDataToModule(request);
        }
        // Both results are already recorded by the time sendDataToModule returns, so the test
        // needs no waiting.
        assertEquals("[ok:sent-1, error:java.lang.IllegalStateException: no action 3]", recorder.results.toString());
    }
}
