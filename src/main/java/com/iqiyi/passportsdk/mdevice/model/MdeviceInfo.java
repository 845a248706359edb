/*
 * Holds device and account state parsed from a server response and lets it travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: deviceState, accountState, hasPhone, areaCode, then the nested
 * Account_in_process, which parcels its own result flag and status the same way.
 */
package com.iqiyi.passportsdk.mdevice.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * device state info parsed from the response json data
 * 
 *
 */

public class MdeviceInfo implements Parcelable {
    public int deviceState;
    public int accountState;
    public boolean hasPhone;
    public String areaCode;
    public Account_in_process accountInProcess;
    public static final Creator<MdeviceInfo> CREATOR = new Creator<MdeviceInfo>() {
        @Override
        public MdeviceInfo createFromParcel(Parcel in) {
            return new MdeviceInfo(in);
        }

        @Override
        public MdeviceInfo[] newArray(int size) {
            return new MdeviceInfo[size];
        }
    };


    public MdeviceInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(deviceState);
        parcel.writeInt(accountState);
        // The boolean is stored as one byte, 1 or 0, and on reading any non-zero byte means true.
        parcel.writeByte((byte) (hasPhone ? 1 : 0));
        parcel.writeString(areaCode);
        // A null accountInProcess is written as null and comes back null through readParcelable.
        parcel.writeParcelable(accountInProcess, i);
    }

    protected MdeviceInfo(Parcel in) {
        deviceState = in.readInt();
        accountState = in.readInt();
        hasPhone = in.readByte() != 0;
        areaCode = in.readString();
        // The nested class's loader is passed so that Account_in_process can be found when
        // unparcelling.
        accountInProcess = in.readParcelable(Account_in_process.class.getClassLoader());
    }

    public static class Account_in_process  implements Parcelable {
        public boolean result;
        public int status;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeByte((byte) (result ? 1 : 0));
            parcel.writeInt(status);
        }

        public static final Creator<Account_in_process> CREATOR = new Creator<Account_in_process>() {
            @Override
            public Account_in_process createFromParcel(Parcel in) {
                return new Account_in_process(in);
            }

            @Override
            public Account_in_process[] newArray(int size) {
                return new Account_in_process[size];
            }
        };

        protected Account_in_process(Parcel in) {
            result = in.readByte() != 0;
            status = in.readInt();
        }

        public Account_in_process(){

        }
    }
}
