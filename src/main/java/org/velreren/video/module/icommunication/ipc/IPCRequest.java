/*
 * Carries a module request across processes: the target module name, an optional binder for
 * replies, and a ModuleBean payload. writeToParcel writes a fixed layout, and the Parcel
 * constructor reads it back in the same order. CREATOR uses that constructor when Binder
 * unmarshals the request.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.android.corejar.log.CoreLog;
import org.velreren.video.module.icommunication.ModuleBean;

public class IPCRequest<T extends ModuleBean> implements Parcelable {
    public IBinder getCallbackBinder() {
        return callbackBinder;
    }

    public void setCallbackBinder(IBinder callbackAidl) {
        this.callbackBinder = callbackAidl;
    }

    /**
     * When set, HostService replies through this binder; when null, the request is one-way.
     */
    private IBinder callbackBinder;

    private T bean;

    private String toModule;

    public IPCRequest(T mBean, String toModule) {
        this.bean = mBean;
        this.toModule = toModule;
    }

    public T getBean() {
        return bean;
    }

    public String getToModule() {
        return toModule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toModule);
        dest.writeStrongBinder(callbackBinder);
        if (bean != null) {
            // The bean's class name goes before the bean so the reader can pick the class loader
            // that knows the bean's CREATOR.
            dest.writeString(bean.getClass().getName());
            dest.writeParcelable(bean, flags);
        }
    }

    public IPCRequest(Parcel in) {
        toModule = in.readString();
        callbackBinder = in.readStrongBinder();
        // A null or empty name leaves bean null; a class that cannot be found is logged and also
        // leaves bean null.
        String className = in.readString();
        try {
            if (!TextUtils.isEmpty(className)) {
                ClassLoader classLoader = Class.forName(className).getClassLoader();
                bean = in.readParcelable(classLoader);
            }
        } catch (ClassNotFoundException e) {
            CoreLog.error(TAG, "error=", e);
        }
    }

    public static final Creator<IPCRequest> CREATOR = new Creator<IPCRequest>() {

        @Override
        public IPCRequest createFromParcel(Parcel source) {
            return new IPCRequest(source);
        }

        @Override
        public IPCRequest[] newArray(int size) {
            return new IPCRequest[size];
        }
    };

    @Override
    public String toString() {
        // Fields are joined without separators; if bean is null the call throws, and the catch
        // falls back to the default Object text.
        try {
            return new StringBuilder().
                    append("toModule:").append(toModule).
                    append("mAction:").append(bean.getAction()).
                    append("className:").append(bean.getClass().getName()).
                    toString();
        } catch (Exception e) {
            CoreLog.error(TAG, "error=", e);
        }
        return super.toString();
    }

    private static final String TAG = "ModuleManager";
}
