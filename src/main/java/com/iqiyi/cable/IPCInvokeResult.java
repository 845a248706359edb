/*
 * Parcelable wrapping the return value of a synchronous call. Only the value is sent, using
 * CableParcel's flags-and-value encoding, so results of 800 KiB or more travel through shared
 * memory. The reading constructor restores it from the same layout.
 */
package com.iqiyi.cable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 方法有返回值调用的代理实体
 */
class IPCInvokeResult extends CableParcel implements Parcelable {

    private final Object result;

    public IPCInvokeResult(Object result, String implClassName, String methodName) {
        this.result = result;
    }

    static final Creator<IPCInvokeResult> CREATOR = new Creator<IPCInvokeResult>() {
        @Override
        public IPCInvokeResult createFromParcel(Parcel in) {
            return new IPCInvokeResult(in);
        }

        @Override
        public IPCInvokeResult[] newArray(int size) {
            return new IPCInvokeResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFlagAndValue(dest, result);
    }

    protected IPCInvokeResult(Parcel in) {
        result = readFlagAndValue(in);
    }
}
