/*
 * Wraps a single int source code in a Parcelable so it can travel between Android components.
 * createFrom builds an instance, and MdeviceSession falls back to FROM_OTHER when none is set.
 */
package com.iqiyi.passportsdk.mdevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：修改密码的调用来源
 */
public class ModifyPwdCall implements Parcelable {

    public static final int FROM_OTHER = 0;
    public static final int FROM_PWDLOGIN = 1;
    public static final int FROM_REPWDLOGIN = 2;
    public static final int FROM_EMAILLOGIN = 3;
    public static final int FROM_UNDERLOGIN = 4;
    public static final int FROM_HITLIBRRY = 5;

    public int from;

    /**
     * Stores the value as given; numbers outside the FROM_ constants are not rejected.
     */
    public static ModifyPwdCall createFrom(int from) {
        ModifyPwdCall modifyPwdCall = new ModifyPwdCall();
        modifyPwdCall.from = from;
        return modifyPwdCall;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only from. The Parcel constructor must read fields in the same order, so any new
        // field needs a matching write here and read there.
        dest.writeInt(this.from);
    }

    public ModifyPwdCall() {
    }

    protected ModifyPwdCall(Parcel in) {
        this.from = in.readInt();
    }

    public static final Parcelable.Creator<ModifyPwdCall> CREATOR = new Parcelable.Creator<ModifyPwdCall>() {
        @Override
        public ModifyPwdCall createFromParcel(Parcel source) {
            return new ModifyPwdCall(source);
        }

        @Override
        public ModifyPwdCall[] newArray(int size) {
            return new ModifyPwdCall[size];
        }
    };
}
