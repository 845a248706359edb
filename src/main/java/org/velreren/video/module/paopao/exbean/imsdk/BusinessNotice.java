/*
 * Carries the CommonMessage fields plus one customType string through a Parcel. The superclass
 * block is written and read first and customType last, so the Parcel constructor and writeToParcel
 * must keep the same order.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BusinessNotice extends CommonMessage implements Parcelable, Serializable {
    private String customType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.customType);
    }

    protected BusinessNotice(Parcel in) {
        super(in);
        this.customType = in.readString();
    }

    public static final Creator<BusinessNotice> CREATOR = new Creator<BusinessNotice>() {
        @Override
        public BusinessNotice createFromParcel(Parcel in) {
            return new BusinessNotice(in);
        }

        @Override
        public BusinessNotice[] newArray(int size) {
            return new BusinessNotice[size];
        }
    };

}
