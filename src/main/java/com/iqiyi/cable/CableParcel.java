/*
 * Base for parcelable payloads that write a flags int followed by one value. A value whose
 * parcelled size reaches the threshold is marshalled into a shared-memory MemoryFile and sent as a
 * file descriptor plus a length; smaller values are appended directly. The reader restores the
 * flags first and uses the large bit to choose the matching path, so writer and reader must keep
 * the same order. Subclasses keep their callback bit in the same flags int.
 */
package com.iqiyi.cable;

import android.annotation.SuppressLint;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.iqiyi.cable.util.CableLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

abstract class CableParcel {

    private static final String TAG = "CableParcel";
    /**
     * 800 * 1024 = 819200 bytes; a value whose measured size is at least this goes through shared
     * memory.
     */
    private static final int VALUE_LARGE_THRESHOLD = 800 * 1024;

    private static final int FLAG_CALLBACK = 1;
    private static final int FLAG_LARGE = 2;

    private int flags;

    void setCallback() {
        flags |= FLAG_CALLBACK;
    }

    boolean isCallback() {
        return (flags & FLAG_CALLBACK) != 0;
    }

    private void setLarge() {
        flags |= FLAG_LARGE;
    }

    private boolean isLarge() {
        return (flags & FLAG_LARGE) != 0;
    }

    void writeFlagAndValue(Parcel dest, Object value) {
        // The value goes into a scratch parcel first, only to measure its size before a path is
        // chosen.
        Parcel temp = Parcel.obtain();
        try {
            temp.writeValue(value);
            int size = temp.dataSize();
            if (size >= VALUE_LARGE_THRESHOLD) {
                setLarge();
            }
            // Flags precede the value so readFlagAndValue knows which layout follows.
            dest.writeInt(flags);
            if (isLarge()) {
                writeBlobToParcel(dest, temp);
            } else {
                dest.appendFrom(temp, 0, size);
            }
        } catch (Exception e) {
            CableLog.error(TAG, "writeFlagAndValue err %s", e);
        } finally {
            temp.recycle();
        }
    }

    Object readFlagAndValue(Parcel src) {
        flags = src.readInt();
        return isLarge() ? readBlobFromParcel(src) : src.readValue(CableParcel.class.getClassLoader());
    }

    private void writeBlobToParcel(Parcel dest, Parcel parcel) {
        CableLog.debug(TAG, "writeBlobToParcel");
        MemoryFile memoryFile = null;
        try {
            byte[] bytes = parcel.marshall();
            memoryFile = new MemoryFile(null, bytes.length);
            memoryFile.writeBytes(bytes, 0, 0, memoryFile.length());

            // MemoryFile exposes its descriptor only through a non-public method, reached by
            // reflection and cached in the static field below.
            FileDescriptor descriptor = (FileDescriptor) getFileDescriptorMethod().invoke(memoryFile);
            // dup gives the parcel its own descriptor, so closing the MemoryFile in the finally
            // block leaves what was written usable; PARCELABLE_WRITE_RETURN_VALUE closes the
            // duplicate once it is written.
            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.dup(descriptor);
            dest.writeParcelable(parcelFileDescriptor, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            // The length follows the descriptor because the reader sizes its buffer from it.
            dest.writeInt(bytes.length);
        } catch (Exception e) {
            CableLog.error(TAG, "writeBlobToParcel err %s", e);
        } finally {
            if (memoryFile != null) {
                memoryFile.close();
            }
        }
    }

    private Object readBlobFromParcel(Parcel src) {
        ParcelFileDescriptor parcelFileDescriptor = src.readParcelable(ParcelFileDescriptor.class.getClassLoader());
        int len = src.readInt();
        Parcel parcel = Parcel.obtain();
        FileInputStream input = null;
        try {
            input = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            byte[] bytes = new byte[len];
            input.read(bytes, 0, len);
            // The bytes are a whole marshalled parcel, so they are unmarshalled and rewound to
            // position 0 before the value is read back.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readValue(IPCInvocation.class.getClassLoader());
        } catch (Exception e) {
            CableLog.error(TAG, "readBlobFromParcel err %s", e);
            return null;
        } finally {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                CableLog.error(TAG, "readBlobFromParcel err %s", e);
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    CableLog.error(TAG, "readBlobFromParcel err %s", e);
                }
            }

            parcel.recycle();
        }
    }

    private static Method getFileDescriptorMethod;

    @SuppressLint({"PrivateApi"})
    private synchronized Method getFileDescriptorMethod() throws NoSuchMethodException {
        if (getFileDescriptorMethod == null) {
            getFileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
        }
        return getFileDescriptorMethod;
    }
}
