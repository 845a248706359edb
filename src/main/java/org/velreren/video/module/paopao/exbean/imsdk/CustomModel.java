/*
 * Holds a subtype number and a param string as a media model and moves them through a Parcel.
 * writeToParcel puts subType then param, and the Parcel constructor reads them back in that same
 * order; only these two values are written here.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomModel extends BaseModel implements Parcelable, Serializable {
    private int subType;
    private String param;

    public CustomModel() {
    }

    /**
     * The int is read before the string to mirror writeToParcel; swapping them would misread both
     * values.
     */
    public CustomModel(Parcel in) {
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
        return "CustomModel{" +
                ", subType=" + subType +
                ", param=" + param +
                '}';
    }

    public static final Creator<CustomModel> CREATOR = new Creator<CustomModel>() {
        @Override
        public CustomModel createFromParcel(Parcel in) {
            return new CustomModel(in);
        }

        @Override
        public CustomModel[] newArray(int size) {
            return new CustomModel[size];
        }
    };

}
