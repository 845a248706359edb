/*
 * Converts pingbacks to and from byte arrays with standard Java object serialization, for the blob
 * column the SQLite data source stores. Both directions catch any exception, log it and return
 * null, so callers must treat null as a failed conversion. Streams are closed in finally whatever
 * the outcome.
 */
package org.velreren.android.pingback.internal.db;

import android.support.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.velreren.android.pingback.internal.log.PingbackLog;

class PingbackSerializer {

    /**
     * 序列化一个对象
     *
     * @param object 需要序列化的对象
     */
    @Nullable
    static byte[] serialize(Serializable object) {
        byte[] out = null;
        // A null object yields null without opening any stream.
        if (object != null) {
            ObjectOutputStream objectOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(object);
                out = byteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                PingbackLog.errorThrowable("object2ByteArray", e);
            } finally {
                closeQuietly(objectOutputStream);
                closeQuietly(byteArrayOutputStream);
            }
        }
        return out;
    }

    @Nullable
    static <T extends Serializable> T deserialize(byte[] data) {
        T object = null;

        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            //noinspection unchecked
            object = (T) objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
            PingbackLog.errorThrowable("byteArray2Object", e);
        } finally {
            closeQuietly(objectInputStream);
            closeQuietly(byteArrayInputStream);
        }
        return object;
    }

    private static void closeQuietly(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignore) {
        }
    }
}
