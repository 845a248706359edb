/*
 * Stores a subtype number and a param string as a media model for Parcel transfer. writeToParcel
 * emits subType before param and the Parcel constructor reads them in that order; nothing else is
 * written by this class.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RawModel extends BaseModel implements Parcelable, Serializable {
    private int subType;
    private String param;

    public RawModel() {
    }

    /**
     * Mirrors writeToParcel: the int first, then the string.
     */
    public RawModel(Parcel in) {
        this.subType = in.readInt();
        this.param = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.subType);
        dest.writeString(this.param);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RawModel{" +
                ", subType=" + subType +
                ", param=" + param +
                '}';
    }

    public static final Creator<RawModel> CREATOR = new Creator<RawModel>() {
        @Override
        public RawModel createFromParcel(Parcel in) {
            return new RawModel(in);
        }

        @Override
        public RawModel[] newArray(int size) {
            return new RawModel[size];
        }
    };

}
