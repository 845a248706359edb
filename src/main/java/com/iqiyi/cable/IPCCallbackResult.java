/*
 * Parcelable that carries what an asynchronous call's callback received back to the caller: the
 * value, the int code echoed from the call and a string tag of class and method name. The value
 * uses CableParcel's flags-and-value encoding, so large values travel through shared memory, and
 * the code and tag follow in that order.
 */
package com.iqiyi.cable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 异步调用回调结果的实体
 */
class IPCCallbackResult extends CableParcel implements Parcelable {

    private final Object result;
    private final int code;
    private final String tag;

    public static final Creator<IPCCallbackResult> CREATOR = new Creator<IPCCallbackResult>() {
        @Override
        public IPCCallbackResult createFromParcel(Parcel in) {
            return new IPCCallbackResult(in);
        }

        @Override
        public IPCCallbackResult[] newArray(int size) {
            return new IPCCallbackResult[size];
        }
    };

    IPCCallbackResult(Object result, int code, String tag) {
        this.result = result;
        this.code = code;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFlagAndValue(dest, result);
        dest.writeInt(code);
        dest.writeString(tag);
    }

    /**
     * Reads in the order writeToParcel writes: value, code, tag.
     */
    protected IPCCallbackResult(Parcel in) {
        result = readFlagAndValue(in);
        code = in.readInt();
        tag = in.readString();
    }
}
