/*
 * Robolectric tests of the bridge binder that a content provider hands out. A caller names a
 * class, a method, its parameter types and its arguments in a parcel, and the bridge calls that
 * method and writes back the result. invoke builds the synchronous request by hand. The tests
 * check that the bridge keeps one instance per class, that an unknown method returns no result,
 * and that an asynchronous call answers through the caller's callback binder.
 */
package com.iqiyi.cable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.app.BundleCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CableProviderTest {

    /** A class a caller names across the bridge; the bridge makes one instance and keeps it. */
    public static class Counter {
        private int total;

        public Integer add(Integer value) {
            total += value;
            return total;
        }
    }

    /** A class with an asynchronous method: its last parameter is the caller's callback. */
    public static class Adder {
        public interface Listener {
            void onTotal(Integer total);
        }

        public void addLater(Integer a, Integer b, Listener listener) {
            listener.onTotal(a + b);
        }
    }

    private static Parcel invoke(IBinder bridge, Class<?> impl, String method, Class<?>[] types, Object[] args)
            throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // After the token come a leading 1, the callback flag 0, the arguments, the class, the
        // method name and the types; this is the layout the tests send to the bridge, and
        // reordering any write breaks the call.
        data.writeInterfaceToken("com.iqiyi.cable.IPCable");
        data.writeInt(1);
        data.writeInt(0);
        data.writeValue(args);
        data.writeSerializable(impl);
        data.writeString(method);
        data.writeSerializable(types);
        bridge.transact(IPCable.IPCableStub.TRANSACTION_invoke, data, reply, 0);
        data.recycle();
        // The reply's position is left past what the bridge wrote, so it is reset before reading.
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    @Test
    public void providerHandsOutTheBridgeWhichInvokesTheNamedMethod() throws Exception {
        // The provider answers on the app's package name plus .cable and returns the bridge binder
        // in the cursor extras under KEY_BRIDGE.
        Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".cable/bridge");
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        assertNotNull(cursor);
        IBinder bridge = BundleCompat.getBinder(cursor.getExtras(), "KEY_BRIDGE");
        assertNotNull(bridge);

        Class<?>[] types = {Integer.class};
        invoke(bridge, Counter.class, "add", types, new Object[]{2}).recycle();
        Parcel reply = invoke(bridge, Counter.class, "add", types, new Object[]{5});
        assertEquals(1, reply.readInt());
        assertEquals(0, reply.readInt());
        // 7 is 2 plus 5, so both calls reached the same Counter and its total carried over.
        assertEquals(7, reply.readValue(getClass().getClassLoader()));
        reply.recycle();
    }

    @Test
    public void anUnknownMethodGivesNoResult() throws Exception {
        // Taking the singleton directly skips the provider, and the first int 0 means no result
        // follows.
        Parcel reply = invoke(CableBridge.getInstance(), Counter.class, "missing", new Class<?>[0], new Object[0]);
        assertEquals(0, reply.readInt());
        reply.recycle();
    }

    @Test
    public void anAsynchronousInvocationAnswersThroughTheCallersCallback() throws Exception {
        // the caller's process: its callback binder receives the answer
        final Parcel answer = Parcel.obtain();
        Binder callerCallback = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The incoming parcel is copied so that it can still be read after onTransact
                // returns.
                answer.appendFrom(data, 0, data.dataSize());
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.iqiyi.cable.IPCable");
        data.writeInt(1);
        data.writeInt(1); // the callback flag; the callback's place holds its hash code
        data.writeValue(new Object[]{2, 5, 42});
        data.writeSerializable(Adder.class);
        data.writeString("addLater");
        data.writeSerializable(new Class<?>[]{Integer.class, Integer.class, Adder.Listener.class});
        data.writeStrongBinder(callerCallback);
        // Both binders live in this process, so transact runs onTransact directly and the answer
        // is already in place on return.
        CableBridge.getInstance().transact(IPCable.IPCableStub.TRANSACTION_invokeAsync, data, Parcel.obtain(), 0);

        answer.setDataPosition(0);
        answer.enforceInterface("com.iqiyi.cable.IPCCallback");
        assertEquals(1, answer.readInt());
        assertEquals(0, answer.readInt());
        assertEquals(7, answer.readValue(getClass().getClassLoader()));
        // The 42 written where the listener goes comes back after the result.
        assertEquals(42, answer.readInt());
        assertEquals(Adder.class.getName() + ".addLater", answer.readString());
    }
}
