/*
 * Carries one reply value across processes, either a Parcelable or a Serializable. hasParcelable
 * records which setter was called last. writeToParcel and the Parcel constructor use it to choose
 * the layout.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.velreren.android.corejar.log.CoreLog;

public class IPCResponse<T extends Parcelable, V extends Serializable> implements Parcelable {
    /**
     * Only the last setter decides the flag; the other field keeps any earlier value.
     */
    private boolean hasParcelable = false;
    private T parcelable;
    private V serializable;

    public T getParcelable() {
        return parcelable;
    }

    public void setParcelable(T parcelData) {
        this.hasParcelable = true;
        this.parcelable = parcelData;
    }

    public V getSerializable() {
        return serializable;
    }

    public void setSerializable(V serializeableData) {
        this.hasParcelable = false;
        this.serializable = serializeableData;
    }

    public boolean isParcelable() {
        return hasParcelable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: an int flag, then the class name and the Parcelable only when the flag is 1,
        // then the serializable field in every case. For setParcelable(p) that is 1, p's class
        // name, p, null; for setSerializable("x") it is 0 and "x".
        dest.writeInt(this.hasParcelable && parcelable != null ? 1 : 0);
        if (this.hasParcelable) {
            // A null parcelable is sent with the flag cleared, so the reader never takes the
            // serializable slot as a class name.
            if (parcelable != null) {
                dest.writeString(parcelable.getClass().getName());
                dest.writeParcelable(parcelable, flags);
            }
        }
        dest.writeSerializable(serializable);
    }

    IPCResponse(Parcel in) {
        this.hasParcelable = (in.readInt() == 1) ? true : false;
        if (this.hasParcelable) {
            String mParcelClassName = in.readString();
            try {
                // The class name selects a loader that can resolve the Parcelable's CREATOR; if
                // the class is missing, the error is logged and parcelable stays null.
                ClassLoader loader = Class.forName(mParcelClassName).getClassLoader();
                this.parcelable = in.readParcelable(loader);
            } catch (ClassNotFoundException e) {
                CoreLog.error(TAG, "error=", e);
            }

        }
        // Unchecked cast: the stored object is not checked against V here.
        serializable = (V) in.readSerializable();
    }

    public IPCResponse() {
    }

    public static final Creator<IPCResponse> CREATOR = new Creator<IPCResponse>() {
        @Override
        public IPCResponse createFromParcel(Parcel source) {
            return new IPCResponse(source);
        }

        @Override
        public IPCResponse[] newArray(int size) {
            return new IPCResponse[size];
        }
    };
    private static final String TAG = "ModuleManager";
}
