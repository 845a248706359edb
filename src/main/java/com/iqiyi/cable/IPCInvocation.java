/*
 * Parcelable describing one call to run in another process: argument array, implementation class,
 * method name and parameter types, plus an optional callback binder for asynchronous calls.
 * Arguments use CableParcel's flags-and-value encoding, and the class and the type array are sent
 * as Serializable. The callback bit in the same flags int tells the reader whether a binder
 * follows at the end.
 */
package com.iqiyi.cable;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

/**
 * 代理调用参数实体
 */
class IPCInvocation extends CableParcel implements Parcelable {
    private static final int POOL_SIZE = 3;
    private static final Pools.Pool<IPCInvocation> pool = new Pools.SynchronizedPool<IPCInvocation>(POOL_SIZE);

    private Object[] args; //调用参数
    private Class<?> implClass; //代理类
    private String methodName; //代理方法
    private Class<?>[] paramTypes; // 代理方法参数类型列表

    private IBinder callbackBinder; //跨进程异步回调操作

    private IPCInvocation() {
    }


    Object[] getArgs() {
        return args;
    }


    Class<?> getImplClass() {
        return implClass;
    }


    String getMethodName() {
        return methodName;
    }


    Class<?>[] getParamTypes() {
        return paramTypes;
    }


    IBinder getCallbackBinder() {
        return callbackBinder;
    }

    public static final Creator<IPCInvocation> CREATOR = new Creator<IPCInvocation>() {
        @Override
        public IPCInvocation createFromParcel(Parcel in) {
            return new IPCInvocation(in);
        }

        @Override
        public IPCInvocation[] newArray(int size) {
            return new IPCInvocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The callback bit must be set before writeFlagAndValue, because that call writes the
        // flags int the reader uses to decide whether to read a binder at the end.
        if (callbackBinder != null) {
            setCallback();
        }

        writeFlagAndValue(dest, args);
        dest.writeSerializable(implClass);
        dest.writeString(methodName);
        dest.writeSerializable(paramTypes);

        if (isCallback()) {
            dest.writeStrongBinder(callbackBinder);
        }
    }

    protected IPCInvocation(Parcel in) {
        args = (Object[]) readFlagAndValue(in);
        implClass = (Class<?>) in.readSerializable();
        methodName = in.readString();
        paramTypes = (Class<?>[]) in.readSerializable();
        // isCallback reads the flags that readFlagAndValue restored above, so a binder is read
        // only when the writer appended one.
        if (isCallback()) {
            callbackBinder = in.readStrongBinder();
        }
    }

    @Override
    public String toString() {
        return "IPCInvocation{" +
                "mImplClass='" + implClass + '\'' +
                ", mMethodName='" + methodName + '\'' +
                '}';
    }

}
