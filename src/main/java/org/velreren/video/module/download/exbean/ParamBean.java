package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra parameters of a download module call, passed in DownloadExBean; no field of it is read in
 * this tree.
 */
public class ParamBean implements Parcelable {

    public ParamBean() {
    }

    /**
     * Reads nothing to match writeToParcel; any field added must be written and read in the same
     * order.
     */
    protected ParamBean(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable lookup needs this exact public static CREATOR field.
     */
    public static final Creator<ParamBean> CREATOR = new Creator<ParamBean>() {
        @Override
        public ParamBean createFromParcel(Parcel in) {
            return new ParamBean(in);
        }

        @Override
        public ParamBean[] newArray(int size) {
            return new ParamBean[size];
        }
    };
}
